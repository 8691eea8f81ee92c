package com.prinono.sleepkeep;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinono.sleepkeep.service.SocketService;
import com.prinono.sleepkeep.uitls.UserHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.MediaType;
import stubserver.StubServer;

/** Runs each test against a fresh stand-in server, with the app's settings pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        System.setProperty("okgo.baseUrl", server.baseUrl());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        bindServices();
    }

    /** What Android does for the app's bindService: hand it the real service's binder. */
    protected static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SocketService.class),
                Robolectric.buildService(SocketService.class).create().get().onBind(null));
    }

    @After
    public void stopServer() {
        server.shutdown();
    }

    /** Runs the main looper until cond holds, letting background requests finish (10 s at most). */
    protected static void await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        fail("condition not met in 10 s");
    }

    /** Starts the activity the app asked for last, as Android would; null if none was asked for. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startNext() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) return null;
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The first shown view under root whose text is text. */
    protected static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static void click(View root, String text) {
        TextView view = findText(root, text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
    }

    /** Signs phone in on the server directly and saves the token as the login screen does. */
    protected String signIn(String phone) throws Exception {
        post("/app/api/sendSms", new FormBody.Builder().add("phone", phone).build(), null);
        String body = post("/app/login", new FormBody.Builder().add("phone", phone).add("captcha", server.lastSmsCode(phone)).build(), null);
        String token = body.replaceAll(".*\"userToken\":\"([^\"]+)\".*", "$1");
        UserHelper.setToken(token);
        return token;
    }

    /** Binds device sn to a new person of the signed-in user and makes it the current device. */
    protected void bind(String sn, String name) throws Exception {
        post("/app/public/addEquipUser", RequestBody.create(MediaType.parse("application/json"),
                "{\"userName\":\"" + name + "\",\"userSex\":\"1\",\"birthday\":\"1990-05-01\",\"height\":\"170\",\"weight\":\"60\",\"equipNo\":\"" + sn + "\"}"),
                UserHelper.getToken());
        UserHelper.setSn(sn);
        UserHelper.setName(name);
    }

    protected String post(String path, RequestBody body, String token) throws Exception {
        Request.Builder request = new Request.Builder().url(server.baseUrl() + path).post(body);
        if (token != null) request.header("token", token);
        return new OkHttpClient().newCall(request.build()).execute().body().string();
    }
}
