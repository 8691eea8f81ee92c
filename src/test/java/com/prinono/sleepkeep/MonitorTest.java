/*
 * Tests the live monitor tab against the real SocketService. open builds one service instance and
 * registers its binder for bindService, so the test holds the same object the page binds to, then
 * starts MainActivity through a kept controller for later lifecycle steps and waits for the heart
 * placeholder. read posts a reading through the server, waits until the heart text shows it and
 * returns the status text.
 */
package com.prinono.sleepkeep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prinono.sleepkeep.service.SocketService;
import com.prinono.sleepkeep.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class MonitorTest extends AppTest {
    private SocketService service;
    private Activity main;
    private org.robolectric.android.controller.ActivityController<MainActivity> controller;

    private void open() throws Exception {
        signIn("13800000001");
        bind("SK20190001", "张三");
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(SocketService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SocketService.class), service.onBind(null));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        click(main.getWindow().getDecorView(), "实时");
        await(() -> findText(main.getWindow().getDecorView(), "- - 次/分") != null);
    }

    private String read(String heart, int status) {
        // Posting is retried until postReading returns more than zero; an empty heart is expected
        // as the placeholder, so read("", 1) waits for "- - 次/分".
        await(() -> server.postReading("{\"sn\":\"SK20190001\",\"heart\":\"" + heart + "\",\"breathe\":\"15\",\"status\":" + status + "}") > 0);
        String text = (heart.isEmpty() ? "- -" : heart) + " 次/分";
        await(() -> text.equals(text(R.id.tvHeart)));
        return text(R.id.tvMonitor);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int shown(int id) {
        return main.findViewById(id).getVisibility();
    }

    // Live monitor: a reading for the current device reaches the page through the real service; the page unbinds when destroyed.
    @Test
    public void readingReachesPage() throws Exception {
        open();
        read("62", 0);
        assertEquals("15 次/分", text(R.id.tvBreathe));
        // A reading for a device that is not current must return zero.
        assertEquals(0, server.postReading("{\"sn\":\"SK20190002\",\"heart\":\"70\",\"status\":0}"));
        // Destroying the page must leave no bound service connection.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    // Live monitor: status branches, empty heart, malformed JSON.
    @Test
    public void statusBranches() throws Exception {
        open();
        read("", 1);
        String[] texts = {"在床监测中", "离床", "体动", "设备离线", "状态未知"};
        // Each heart differs, 60 to 64, so read can tell a new reading arrived; statuses 0 to 3
        // map to the texts in order, and s = 4 sends 9, an unknown status. The animation shows
        // only for status 0, when the still icon is invisible.
        for (int s = 0; s < 5; s++) {
            assertEquals(texts[s], read("6" + s, s == 4 ? 9 : s));
            assertEquals(s == 0 ? View.VISIBLE : View.GONE, shown(R.id.gifMonitor));
            assertEquals(s == 0 ? View.INVISIBLE : View.VISIBLE, shown(R.id.ivMonitor));
        }
        SocketService.addNewOrderInterface receiver = ReflectionHelpers.getField(service, "receiver");
        // Truncated JSON fed straight to the private receiver must leave the last heart, 64, and
        // the unknown status unchanged.
        receiver.addNewData("{\"code\":0,\"data\":{\"heart\":");
        shadowOf(main.getMainLooper()).idle();
        assertEquals("64 次/分", text(R.id.tvHeart));
        assertEquals("状态未知", text(R.id.tvMonitor));
    }

    // Live monitor: a person switch through the page's own top-bar popup moves the feed to that device.
    @Test
    public void feedFollowsPersonSwitch() throws Exception {
        signIn("13800000001");
        // SK20190002 is bound before open binds SK20190001 and makes it current, so popup entry 0
        // is SK20190002; after the switch its readings reach the page, and those for SK20190001
        // must come to return zero.
        bind("SK20190002", "李四");
        open();
        await(() -> ((MainActivity) main).getUserPopup() != null);
        main.findViewById(R.id.topbarRight).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        await(() -> server.postReading("{\"sn\":\"SK20190002\",\"heart\":\"70\",\"status\":0}") > 0 && "70 次/分".equals(text(R.id.tvHeart)));
        await(() -> server.postReading("{\"sn\":\"SK20190001\",\"heart\":\"62\",\"status\":0}") == 0);
    }
}
