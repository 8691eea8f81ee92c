/*
 * Walks the add-device wizard under Robolectric: step 1 asks for the camera, the scanner reads a
 * serial, the form takes a person, then steps 3 to 5 set up Wi-Fi. Helpers fill picker dialogs,
 * fake Wi-Fi state with a broadcast, wait for the next activity the app asks to start and press
 * the Next label. The shadowed application records started activities, permissions and receivers,
 * and the tests read that record.
 */
package com.prinono.sleepkeep;

import static com.prinono.sleepkeep.DevicesTest.dialog;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.prinono.sleepkeep.ui.ArchivesActivity;
import com.prinono.sleepkeep.ui.setsn.*;
import com.prinono.sleepkeep.uitls.UserHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

public class WizardTest extends AppTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Goes from the dialog content to its first child, then to that child's first child, which is
     * taken as the row of NumberPickers; the values fill the columns left to right, and then OK is
     * pressed.
     */
    static void pick(int... values) {
        ViewGroup row = (ViewGroup) ((ViewGroup) ((ViewGroup) dialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < values.length; i++) ((NumberPicker) row.getChildAt(i)).setValue(values[i]);
        click(dialog(), "确定");
    }

    /**
     * A null ssid leaves the shadow's default SSID; the BSSID is fixed. The broadcast makes the
     * activity reread the connection, and idling delivers it.
     */
    void wifi(String ssid, int freq, int id, String action) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (ssid != null) shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:0f");
        shadowOf(info).setFrequency(freq);
        shadowOf(info).setNetworkId(id);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Peeking leaves the intent queued, so startNext still finds it.
     */
    Activity nextWhenAsked() {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return startNext();
    }

    void next(Activity a) {
        click(a.getWindow().getDecorView(), "下一步");
    }

    // Add-device wizard: camera, scan, person form with pickers, steps 3 and 4
    @Test
    public void addDeviceWizard() throws Exception {
        signIn("13900000001");
        // The person list is opened first so it can later be checked for the new person.
        Activity list = Robolectric.buildActivity(ArchivesActivity.class).setup().get(), s1 = Robolectric.buildActivity(SetSn1Activity.class).setup().get();
        // Granted before Next, so step 1 goes straight to the scanner.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        next(s1);
        ScanSnActivity scan = (ScanSnActivity) nextWhenAsked();
        ((ZXingView) scan.findViewById(R.id.zxingview)).decodeFrame("SK20190001");
        // A successful scan vibrates the phone.
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        SetSn2Activity s2 = (SetSn2Activity) nextWhenAsked();
        assertTrue(scan.isFinishing());
        View root = s2.getWindow().getDecorView();
        ((TextView) s2.findViewById(R.id.etName)).setText("Cai");
        s2.findViewById(R.id.layoutBirthday).performClick();
        // February 1988 has 29 days, and the shown 1988-02-29 proves the day 30 is held to the
        // month's last day.
        pick(1988, 2, 30);
        assertNotNull(findText(root, "1988-02-29"));
        s2.findViewById(R.id.layoutHeight).performClick();
        // Picker values 55 and 35 show as 175cm/60kg.
        pick(55, 35);
        assertNotNull(findText(root, "175cm/60kg"));
        next(s2);
        // Next saves the person; the form finishes and the list shows the new name.
        await(() -> s2.isFinishing() && findText(list.getWindow().getDecorView(), "Cai") != null);
        assertTrue(s1.isFinishing());
        assertEquals("SK20190001", UserHelper.getSn());
        assertEquals("Cai", UserHelper.getName());
        // The first startNext gives step 3, whose Next starts step 4.
        next(startNext());
        Activity s4 = startNext();
        View go = s4.findViewById(R.id.btnNext), box = s4.findViewById(R.id.cbSet);
        // btnNext is gated by the cbSet box and turns off again when it is unchecked.
        assertFalse(go.isClickable());
        box.performClick();
        assertTrue(go.isClickable());
        go.performClick();
        assertTrue(startNext() instanceof SetSn5Activity);
        box.performClick();
        assertFalse(go.isClickable());
    }

    // Wizard: refused camera; a bound device shows the server's message and scanning resumes; form checks in order
    @Test
    public void refusalsAndChecks() throws Exception {
        signIn("13900000002");
        // Binds this serial to the account so scanning it later is refused.
        bind("SK20190002", "Dan");
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        next(Robolectric.buildActivity(SetSn1Activity.class).setup().get());
        Activity bridge = nextWhenAsked();
        // Drops one more queued start, so the null check below only sees starts made by the
        // scanner.
        shadowOf(app).getNextStartedActivity();
        // -1 is PackageManager.PERMISSION_DENIED, sent with the request code the activity used.
        bridge.onRequestPermissionsResult(shadowOf(bridge).getLastRequestedPermission().requestCode, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        await(() -> "需要相机权限才能扫描二维码".equals(ShadowToast.getTextOfLatestToast()));
        ZXingView z = Robolectric.buildActivity(ScanSnActivity.class).setup().get().findViewById(R.id.zxingview);
        z.decodeFrame("SK20190002");
        // The refusal dialog shows, and no activity is started.
        await(() -> findText(dialog(), "该设备已被绑定") != null);
        assertNull(shadowOf(app).getNextStartedActivity());
        // After 1600 ms the scanner spots again, so a second frame is decoded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        z.decodeFrame("SK20190003");
        assertEquals("SK20190003", nextWhenAsked().getIntent().getStringExtra("equipNo"));
        Activity s2 = Robolectric.buildActivity(SetSn2Activity.class).setup().get();
        // The checks run in order (name, birthday, height and weight); each filled field lets the
        // next message show.
        next(s2);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        ((TextView) s2.findViewById(R.id.etName)).setText("Eve");
        next(s2);
        assertEquals("请选择出生日期", ShadowToast.getTextOfLatestToast());
        ((TextView) s2.findViewById(R.id.tvBirthday)).setText("2000-01-01");
        next(s2);
        assertEquals("请选择身高体重", ShadowToast.getTextOfLatestToast());
    }

    // Network setup: reads the Wi-Fi, refuses 5 GHz and no network, runs ESPTouch, skips
    @Test
    public void networkSetup() {
        // Step 3 is opened so that skipping can be seen to close it too.
        Activity s3 = Robolectric.buildActivity(SetSn3Activity.class).setup().get();
        ActivityController<SetSn5Activity> c = Robolectric.buildActivity(SetSn5Activity.class).setup();
        SetSn5Activity a = c.get();
        TextView name = a.findViewById(R.id.etWifi);
        View sure = a.findViewById(R.id.btnSure);
        Intent change = new Intent(LocationManager.PROVIDERS_CHANGED_ACTION);
        // The location receiver exists while the activity runs and is gone after destroy.
        assertTrue(shadowOf(app).hasReceiverForIntent(change));
        String net = WifiManager.NETWORK_STATE_CHANGED_ACTION;
        // 2437 MHz is a 2.4 GHz channel: the SSID fills a locked name field and Sure is enabled.
        wifi("Home", 2437, 1, net);
        assertEquals("Home", name.getText().toString());
        assertTrue(!name.isEnabled() && sure.isClickable());
        // 5180 MHz is 5 GHz: a dialog refuses it and Sure is disabled.
        wifi("Home5", 5180, 2, net);
        assertFalse(sure.isClickable());
        assertNotNull(findText(dialog(), "设备不支持5G网络，请连接2.4G Wi-Fi"));
        // Without an SSID the name is cleared and the field becomes editable for manual entry.
        wifi(null, 2412, 3, LocationManager.PROVIDERS_CHANGED_ACTION);
        assertEquals("", name.getText().toString());
        assertTrue(name.isEnabled() && sure.isClickable());
        sure.performClick();
        assertEquals("请输入Wi-Fi名称", ShadowToast.getTextOfLatestToast());
        name.setText("Hidden");
        ((TextView) a.findViewById(R.id.etPwd)).setText("secret");
        // With name and password set, ESPTouch runs here without a device and ends in the failure
        // dialog.
        sure.performClick();
        await(() -> findText(dialog(), "配网失败，请确认设备已进入配网状态") != null);
        // Network id -1 means no connection: the field reads not connected and Sure is disabled.
        wifi("Home", 2437, -1, net);
        assertEquals("未连接Wi-Fi", name.getText().toString());
        assertFalse(sure.isClickable());
        click(a.getWindow().getDecorView(), "跳过，稍后配网");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing() && s3.isFinishing());
        c.pause().stop().destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(change));
    }
}
