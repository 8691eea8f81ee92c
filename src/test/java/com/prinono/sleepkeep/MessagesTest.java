/*
 * Tests the message and Mine tabs of MainActivity. openTab signs in, binds SK20190002 as the
 * current person, starts the activity and clicks the tab by its label, so main is set before root
 * is used.
 */
package com.prinono.sleepkeep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.lzy.okgo.OkGo;
import com.prinono.sleepkeep.event.SnEvent;
import com.prinono.sleepkeep.ui.MainActivity;
import com.prinono.sleepkeep.uitls.StringUtils;
import com.prinono.sleepkeep.uitls.UserHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MessagesTest extends AppTest {
    private Activity main;

    private View root() {
        return main.getWindow().getDecorView();
    }

    private void openTab(String tab) throws Exception {
        signIn("13800000002");
        bind("SK20190002", "李四");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(root(), tab);
    }

    // Messages: each tab loads when shown, empty view, pull-to-refresh reloads and stops.
    @Test
    public void messages() throws Exception {
        openTab("消息");
        // The binding itself is expected to show up as the first message; the device tab then
        // starts empty.
        await(() -> findText(root(), "设备绑定成功") != null);
        click(root(), "设备消息");
        // The page's own first load is over before the message arrives, so it can't answer after the refresh.
        await(() -> findText(root(), "暂无消息") != null && OkGo.getInstance().getOkHttpClient().dispatcher().runningCalls()
                .stream().noneMatch(c -> c.request().url().host().equals("203.0.113.10")));
        // Posted to the server with no token, for the current device.
        post("/device/message", RequestBody.create(MediaType.parse("application/json"),
                "{\"sn\":\"SK20190002\",\"message\":\"离床提醒\",\"type\":\"1\"}"), null);
        // Walks up the parents from the empty text to the SwipeRefreshLayout that holds the list.
        View v = findText(root(), "暂无消息");
        while (!(v instanceof SwipeRefreshLayout)) v = (View) v.getParent();
        SwipeRefreshLayout srl = (SwipeRefreshLayout) v;
        // setRefreshing does not call the listener, so the private mListener is invoked directly,
        // as a pull would; the await needs the new message and the spinner stopped.
        srl.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(srl, "mListener").onRefresh();
        await(() -> findText(root(), "离床提醒") != null && !srl.isRefreshing());
        assertNotNull(findText(root(), "设备用户：李四"));
        assertNull(findText(root(), "暂无消息"));
    }

    // Mine: person and device, entries open their screens; without a device only the tip, on SnEvent.
    @Test
    public void mine() throws Exception {
        openTab("我的");
        await(() -> findText(root(), "李四") != null);
        // The head text is what StringUtils.getTextHead makes of the bound name.
        assertNotNull(findText(root(), StringUtils.getTextHead("李四")));
        assertNotNull(findText(root(), "设备号：SK20190002"));
        // Parallel arrays: the first three entries open app screens without a webUrl extra, giving
        // " null"; the rest open WebActivity, e.g. i = 3 expects ui.WebActivity with
        // .../app/page/problems?lang=en. substring(1) drops the leading dot of the short class
        // name.
        String[] entries = {"我的档案", "添加设备", "意见反馈", "常见问题", "睡眠科普", "用户协议"};
        String[] opens = {"ArchivesActivity", "setsn.SetSn1Activity", "FeedbackActivity", "problems", "sleepScience", "agreement"};
        for (int i = 0; i < 6; i++) {
            click(root(), entries[i]);
            Intent next = shadowOf(main.getApplication()).getNextStartedActivity();
            assertEquals(i < 3 ? "ui." + opens[i] + " null" : "ui.WebActivity http://203.0.113.10:8080/app/page/" + opens[i] + "?lang=en",
                    next.getComponent().getShortClassName().substring(1) + " " + next.getStringExtra("webUrl"));
        }
        // With the sn cleared, an SnEvent must make the tab show only the tip and hide the head,
        // name, sn and file views.
        UserHelper.setSn("");
        EventBus.getDefault().post(new SnEvent(false));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(findText(root(), "尚未绑定设备，请先添加设备"));
        for (int id : new int[]{R.id.tvHead, R.id.tvName, R.id.tvSn, R.id.tvFile}) assertFalse(main.findViewById(id).isShown());
    }
}
