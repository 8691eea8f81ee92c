/*
 * Checks that the splash screen, after its delay, finishes and opens Login when no token is stored
 * and Main when one is.
 */
package com.prinono.sleepkeep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.prinono.sleepkeep.ui.LoginActivity;
import com.prinono.sleepkeep.ui.MainActivity;
import com.prinono.sleepkeep.ui.SplashActivity;
import com.prinono.sleepkeep.uitls.UserHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Running the main looper 1600 ms passes the splash delay; the helper asserts the splash is
     * finishing and returns the intent it started.
     */
    private Intent routeFromSplash() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(controller.get().isFinishing());
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void withoutTokenOpensLogin() {
        assertEquals(LoginActivity.class.getName(), routeFromSplash().getComponent().getClassName());
    }

    @Test
    public void withTokenOpensMain() {
        // Stored before the splash is built, so the route it picks sees the token.
        UserHelper.setToken("t1");
        assertEquals(MainActivity.class.getName(), routeFromSplash().getComponent().getClassName());
    }
}
