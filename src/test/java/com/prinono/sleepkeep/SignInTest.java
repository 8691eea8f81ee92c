/*
 * Drives the login, agreement page, session-expiry, network-error, logout and double-back flows
 * under Robolectric, checking widget state, dialogs, toasts, started activities and what
 * UserHelper holds. The helpers wrap dialog scanning, activity setup and reading the next started
 * activity, while server, signIn, bind, await, findText, click and startNext come from AppTest.
 * Each test first sets up server and UserHelper state (signIn, bind, logout, setToken) and only
 * then builds activities, which act on that state as they start.
 */
package com.prinono.sleepkeep;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.prinono.sleepkeep.common.BOBOCallback;
import com.prinono.sleepkeep.common.HttpCallback;
import com.prinono.sleepkeep.ui.LoginActivity;
import com.prinono.sleepkeep.ui.MainActivity;
import com.prinono.sleepkeep.ui.WebActivity;
import com.prinono.sleepkeep.uitls.UserHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

public class SignInTest extends AppTest {
    /**
     * Phone number used for both signIn and the SMS form, so server.lastSmsCode(P) returns the
     * code sent to this form.
     */
    static final String P = "13800000001";

    /**
     * Counts only dialogs still showing whose view tree holds the text, so a dismissed dialog with
     * the same text never satisfies an await.
     */
    static boolean shows(String s) {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && findText(d.getWindow().getDecorView(), s) != null) return true;
        return false;
    }

    static LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent from the queue, so a second call reads the
     * following start; with nothing started it gives null and this throws.
     */
    static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test // SMS login: buttons, countdown, agreement, wrong and right code, person list
    public void smsLogin() throws Exception {
        signIn(P);
        bind("SK20190001", "Ann");
        UserHelper.logout();
        // Keeps the code from signIn so the await below can tell that tapping get-code really sent
        // a new one.
        String old = server.lastSmsCode(P);
        LoginActivity a = login();
        TextView get = a.findViewById(R.id.tvGetCode), btn = a.findViewById(R.id.btnLogin);
        EditText tel = a.findViewById(R.id.etTel), code = a.findViewById(R.id.etCode);
        // With both fields empty, neither the get-code nor the login button reacts.
        assertFalse(get.isClickable() || btn.isClickable());
        tel.setText(P);
        assertTrue(get.isClickable());
        assertFalse(btn.isClickable());
        get.performClick();
        await(() -> !old.equals(server.lastSmsCode(P)) && "60s".equals(get.getText().toString()));
        // Retyping the phone during the countdown must not re-enable get-code.
        tel.setText(P);
        assertFalse(get.isClickable());
        code.setText(server.lastSmsCode(P));
        assertTrue(btn.isClickable());
        btn.performClick();
        // A correct code is still refused while the agreement box is unchecked.
        await(() -> shows("请先阅读并同意用户协议"));
        a.findViewById(R.id.cbPact).performClick();
        // "0" is a wrong code: an error dialog shows, the screen stays and nothing is started.
        code.setText("0");
        btn.performClick();
        await(() -> shows("验证码错误"));
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Running the looper 60 s ends the countdown, which restores the label and the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(get.isClickable());
        assertEquals("获取验证码", get.getText().toString());
        code.setText(server.lastSmsCode(P));
        btn.performClick();
        await(a::isFinishing);
        assertEquals(MainActivity.class.getName(), next(a));
        assertFalse(UserHelper.getToken().isEmpty());
        // Serial and name come from the device bound to this phone.
        assertEquals("SK20190001", UserHelper.getSn());
        assertEquals("Ann", UserHelper.getName());
        // A second phone with nothing bound: sn and name end up empty, and joining them checks
        // both in one assert.
        signIn("13800000002");
        LoginActivity b = login();
        b.getSn();
        await(b::isFinishing);
        assertEquals("", UserHelper.getSn() + UserHelper.getName());
    }

    @Test // agreement link opens the web page; titles; back closes it
    public void agreement() {
        LoginActivity a = login();
        // The locale is read at click time, so changing it after the activity is built changes the
        // lang suffix.
        Locale.setDefault(Locale.CHINA);
        a.findViewById(R.id.tvPact).performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("webUrl").endsWith("?lang=zh"));
        Locale.setDefault(Locale.US);
        a.findViewById(R.id.tvPact).performClick();
        // The zh intent was consumed at the assert above, so the page started here is the one from
        // the en click.
        WebActivity w = startNext();
        WebView v = w.findViewById(R.id.webView);
        assertEquals("http://203.0.113.10:8080/app/page/agreement?lang=en", shadowOf(v).getLastLoadedUrl());
        WebChromeClient c = shadowOf(v).getWebChromeClient();
        android.view.View bar = w.findViewById(R.id.barLayout);
        c.onReceivedTitle(v, "User Agreement");
        // An empty title keeps the previous one, as the next assert shows.
        c.onReceivedTitle(v, "");
        assertNotNull(findText(bar, "User Agreement"));
        // This title makes the bar fall back to the app name.
        c.onReceivedTitle(v, "网页无法打开");
        assertNotNull(findText(bar, "SleepKeep"));
        ((android.view.ViewGroup) bar).getChildAt(0).performClick();
        assertTrue(w.isFinishing());
    }

    @Test // session end: a stale token shows the server's message, signs out, replaces every screen with login
    public void staleToken() throws Exception {
        // The second signIn supersedes the first token; writing the old one back leaves a stale
        // session.
        String old = signIn(P);
        signIn(P);
        UserHelper.setToken(old);
        UserHelper.setSn("SK20190001");
        // A WebActivity is opened too, to check that every open screen closes, not just Main.
        WebActivity w = Robolectric.buildActivity(WebActivity.class).setup().get();
        MainActivity m = main();
        await(() -> shows("登录已失效，请重新登录") && m.isFinishing());
        assertTrue(w.isFinishing());
        assertEquals("", UserHelper.getToken() + UserHelper.getSn());
        assertEquals(LoginActivity.class.getName(), next(m));
    }

    @Test // network failure: refused connection vs malformed answer, HttpCallback and BOBOCallback; BOBO data
    public void callbacks() throws Exception {
        LoginActivity a = login();
        // Binding port 0 takes a free port; closing it leaves nothing listening there, so requests
        // get a refused connection.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        System.setProperty("okgo.baseUrl", "http://127.0.0.1:" + closed.getLocalPort());
        closed.close();
        ((EditText) a.findViewById(R.id.etTel)).setText(P);
        a.findViewById(R.id.tvGetCode).performClick();
        await(() -> shows("网络不可用，请检查网络连接"));
        Boolean[] got = {null};
        String online = "http://api.device-status.example/get/isHardwareOnline/SK20190001";
        // Clears earlier dialogs so the same message must show again for the BOBOCallback request.
        ShadowDialog.reset();
        OkGo.<Boolean>get(online).execute(new BOBOCallback<Boolean>(a) {
            public void onSuccess(Boolean b) { got[0] = b; }
        });
        await(() -> shows("网络不可用，请检查网络连接"));
        System.setProperty("okgo.baseUrl", server.baseUrl());
        // The agreement page answers with something that is not the expected data, which
        // HttpCallback reports as a failed request.
        OkGo.<String>post("http://203.0.113.10:8080/app/page/agreement").execute(new HttpCallback<String>(a) {
            public void onSuccess(String s) { got[0] = false; }
        });
        await(() -> shows("网络请求失败，请稍后重试"));
        ShadowDialog.reset();
        OkGo.<Boolean>get("http://203.0.113.10:8080/app/page/agreement").execute(new BOBOCallback<Boolean>(a) {
            public void onSuccess(Boolean b) { got[0] = b; }
        });
        await(() -> shows("网络请求失败，请稍后重试"));
        // Neither onSuccess ran on any failure.
        assertNull(got[0]);
        // Posting a reading for the serial makes the online query answer true.
        server.postReading("{\"sn\":\"SK20190001\",\"heart\":\"62\",\"breathe\":\"15\",\"status\":0}");
        OkGo.<Boolean>get(online).execute(new BOBOCallback<Boolean>(a) {
            public void onSuccess(Boolean b) { got[0] = b; }
        });
        await(() -> Boolean.TRUE.equals(got[0]));
    }

    @Test // logout from the Mine page: cancel keeps everything, sure signs out and opens login
    public void logout() throws Exception {
        String t = signIn(P);
        bind("SK20190001", "Ann");
        MainActivity m = main();
        ((android.support.v4.view.ViewPager) m.findViewById(R.id.pager)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        m.findViewById(R.id.btnLogout).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消");
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || m.isFinishing());
        // Cancel only dismisses the dialog; the token is unchanged.
        assertEquals(t, UserHelper.getToken());
        m.findViewById(R.id.btnLogout).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTrue(m.isFinishing());
        assertEquals("", UserHelper.getToken() + UserHelper.getSn());
        assertEquals(LoginActivity.class.getName(), next(m));
    }

    @Test // back on login and main: once shows msg_quit, twice within 2 s exits the app
    public void backTwice() throws Exception {
        signIn(P);
        Activity[] s = {login(), main()};
        for (Activity x : s) {
            // Reset so each assert reads the toast from this activity.
            ShadowToast.reset();
            x.onBackPressed();
            assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
            assertFalse(x.isFinishing());
        }
        // The clock never moves, so this second press falls within the window; it closes both
        // screens, the login built earlier included.
        s[1].onBackPressed();
        assertTrue(s[0].isFinishing() && s[1].isFinishing());
        LoginActivity b = login();
        b.onBackPressed();
        b.onBackPressed();
        assertTrue(b.isFinishing());
    }
}
