/*
 * Drives the person list of ArchivesActivity against the test server: each test signs in, binds
 * people through the server, opens the activity and waits on the main looper for text. row, menu
 * and dialog reach a laid-out row, an entry of its popup menu and the latest dialog; people reads
 * the server's list to check what a screen action sent.
 */
package com.prinono.sleepkeep;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prinono.sleepkeep.ui.ArchivesActivity;
import com.prinono.sleepkeep.ui.setsn.SetSn2Activity;
import com.prinono.sleepkeep.ui.setsn.SetSn5Activity;
import com.prinono.sleepkeep.uitls.DateUtils;
import com.prinono.sleepkeep.uitls.UserHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.Period;

import okhttp3.FormBody;

public class DevicesTest extends AppTest {

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, so call
     * this only after an await has seen the row's text.
     */
    static View row(Activity a, int i) {
        return ((RecyclerView) a.findViewById(R.id.mRecyclerView)).findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Opens the row's popup through its more icon and clicks entry item of the latest popup list;
     * the tests use 0 for network setup, 1 for editing and 2 for unbinding.
     */
    static void menu(Activity a, int i, int item) {
        row(a, i).findViewById(R.id.ivMore).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, item, item);
    }

    /**
     * A dismissed dialog stays the latest one, so it is skipped and an empty View is returned, on
     * which findText finds nothing; FeedbackTest waits on it too.
     */
    static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : new View(RuntimeEnvironment.getApplication());
    }

    String people() throws Exception {
        return post("/app/public/getEquipUsers", new FormBody.Builder().build(), UserHelper.getToken());
    }

    // My data: lists people with online state, makes the first current, unbinds another and the current one
    @Test
    public void myDataListsAndUnbinds() throws Exception {
        signIn("13800000001");
        bind("SK20190001", "Ann");
        bind("SK20190003", "Cy");
        bind("SK20190002", "Bob");
        // Bob was bound last and made current; clearing the sn leaves the choice to the screen,
        // which must pick row 0, Ann.
        UserHelper.setSn("");
        // Only Ann's device gets a reading, so the await needs both the online label on her row
        // and the offline label on the others.
        server.postReading("{\"sn\":\"SK20190001\",\"heart\":\"62\",\"breathe\":\"15\",\"status\":0}");
        Activity a = Robolectric.buildActivity(ArchivesActivity.class).setup().get();
        View root = a.getWindow().getDecorView();
        await(() -> findText(root, "在线") != null && findText(root, "离线") != null);
        assertEquals("SK20190001", UserHelper.getSn());
        assertEquals("Ann", UserHelper.getName());
        int age = Period.between(LocalDate.of(1990, 5, 1), LocalDate.now()).getYears();
        View r = row(a, 0);
        assertEquals("男 " + age + "岁", ((TextView) r.findViewById(R.id.tvInfo)).getText().toString());
        assertEquals("n", ((TextView) r.findViewById(R.id.tvIcon)).getText().toString());
        assertEquals("设备号：SK20190001", ((TextView) r.findViewById(R.id.tvDevice)).getText().toString());
        assertTrue(((TextView) r.findViewById(R.id.tvBindTime)).getText().toString().startsWith("绑定时间：" + LocalDate.now()));
        assertEquals("在线", ((TextView) r.findViewById(R.id.tvNetState)).getText().toString());
        // Entry 2 on row 1 unbinds Cy once the dialog is confirmed; the current device must stay
        // Ann's, since she was not removed.
        menu(a, 1, 2);
        click(dialog(), "确定");
        await(() -> findText(root, "Cy") == null);
        assertEquals("SK20190001", UserHelper.getSn());
        // Unbinding the current person must remove her on the server and move current to Bob, the
        // first row left.
        menu(a, 0, 2);
        click(dialog(), "确定");
        await(() -> findText(root, "Ann") == null && findText(root, "Bob") != null);
        assertFalse(people().contains("SK20190001"));
        assertEquals("SK20190002", UserHelper.getSn());
    }

    // My data: row network button and menu open network setup; person info edits the person
    @Test
    public void rowMenuAndEditPerson() throws Exception {
        signIn("13800000002");
        bind("SK20190001", "Ann");
        Activity a = Robolectric.buildActivity(ArchivesActivity.class).setup().get();
        await(() -> findText(a.getWindow().getDecorView(), "Ann") != null);
        // Both the row's network button and menu entry 0 must open network setup for this device
        // without the step bar; startNext takes each started intent, so the second pass sees its
        // own.
        for (int k = 0; k < 2; k++) {
            if (k == 0) row(a, 0).findViewById(R.id.tvSetNet).performClick(); else menu(a, 0, 0);
            Activity net = startNext();
            assertTrue(net instanceof SetSn5Activity);
            assertNotNull(findText(net.getWindow().getDecorView(), "设备号：SK20190001"));
            assertFalse(net.findViewById(R.id.layoutStep).isShown());
        }
        menu(a, 0, 1);
        SetSn2Activity edit = startNext();
        View root = edit.getWindow().getDecorView();
        assertFalse(edit.findViewById(R.id.viewStep).isShown());
        assertNotNull(findText(root, "1990-05-01"));
        assertNotNull(findText(root, "170.0cm/60.0kg"));
        ((TextView) edit.findViewById(R.id.etName)).setText("Ann Lee");
        ((android.widget.RadioButton) edit.findViewById(R.id.rbSex0)).setChecked(true);
        click(root, "确定");
        await(edit::isFinishing);
        assertTrue(people().contains("\"userName\":\"Ann Lee\",\"userSex\":\"0\""));
        assertEquals("Ann Lee", UserHelper.getName());
        await(() -> findText(a.getWindow().getDecorView(), "Ann Lee") != null);
    }

    // My data: empty list view; age on both sides of the birthday
    @Test
    public void emptyListAndAge() throws Exception {
        signIn("13800000003");
        Activity a = Robolectric.buildActivity(ArchivesActivity.class).setup().get();
        await(() -> findText(a.getWindow().getDecorView(), "暂无绑定设备") != null);
        assertEquals("", UserHelper.getSn());
        // Born a day or a month earlier than 30 years ago still gives 30, a day or a month later
        // gives 29, and a future birthday gives 0.
        LocalDate b = LocalDate.now().minusYears(30);
        assertEquals(30, DateUtils.getAgeByBirth(b.toString()));
        assertEquals(30, DateUtils.getAgeByBirth(b.minusDays(1).toString()));
        assertEquals(29, DateUtils.getAgeByBirth(b.plusDays(1).toString()));
        assertEquals(30, DateUtils.getAgeByBirth(b.minusMonths(1).toString()));
        assertEquals(29, DateUtils.getAgeByBirth(b.plusMonths(1).toString()));
        assertEquals(0, DateUtils.getAgeByBirth(LocalDate.now().plusDays(2).toString()));
    }
}
