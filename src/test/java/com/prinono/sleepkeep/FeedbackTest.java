/*
 * Tests the feedback screen with text alone and with pictures. open signs in, starts
 * FeedbackActivity and waits for its private upToken field to be filled, which the picture test
 * later blanks and restores by reflection; commit types into the text box and presses submit, so
 * open must run first. Results are read from the server's recorded feedbacks and uploads.
 */
package com.prinono.sleepkeep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prinono.sleepkeep.ui.FeedbackActivity;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

public class FeedbackTest extends AppTest {
    private FeedbackActivity a;

    private View open() throws Exception {
        signIn("13800000003");
        a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        await(() -> !ReflectionHelpers.<String>getField(a, "upToken").isEmpty());
        return a.getWindow().getDecorView();
    }

    private void commit(String text) {
        ((EditText) a.findViewById(R.id.etContext)).setText(text);
        click(a.getWindow().getDecorView(), "提交");
    }

    // Feedback: counter follows text, empty text refused, text alone posted and screen closed.
    @Test
    public void feedbackText() throws Exception {
        open();
        // Text of spaces only counts as empty: idling shows the dialog asking for content, and
        // nothing is sent.
        commit("  ");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请输入反馈内容"));
        commit(" 睡不好 ");
        // The counter reads 3 for five typed characters, so it counts the trimmed text, as the
        // posted value checked at the end also is.
        assertEquals("3/120字", ((TextView) a.findViewById(R.id.tvCount)).getText().toString());
        await(a::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.feedbacks().size());
        assertEquals("睡不好", server.feedbacks().get(0).get("feedback"));
    }

    // Feedback with pictures: picker, removable tiles, Qiniu uploads, addresses posted.
    @Test
    public void feedbackPictures() throws Exception {
        open();
        RecyclerView rv = a.findViewById(R.id.mRecyclerView);
        // Child 0 is the add tile; it starts the Matisse picker for a result with at most 6
        // pictures.
        rv.getChildAt(0).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MatisseActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(6, pick.getIntExtra(MatisseActivity.EXTRA_MAX_SELECTABLE, 0));
        ArrayList<Uri> uris = new ArrayList<>();
        // Three PNGs 8, 9 and 10 pixels wide, so each file differs, handed back as the picker's
        // result.
        for (int i = 0; i < 3; i++) {
            File f = new File(a.getFilesDir(), i + ".png");
            ImageIO.write(new BufferedImage(8 + i, 8, BufferedImage.TYPE_INT_RGB), "png", f);
            uris.add(Uri.fromFile(f));
        }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION, uris));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Three pictures plus the add tile; after one is deleted, the tile at index 2 is the add
        // tile, whose delete icon is gone.
        assertEquals(4, rv.getChildCount());
        assertTrue(rv.getChildAt(0).findViewById(R.id.ivDelete).isShown());
        rv.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(3, rv.getChildCount());
        assertEquals(View.GONE, rv.getChildAt(2).findViewById(R.id.ivDelete).getVisibility());
        String token = ReflectionHelpers.getField(a, "upToken");
        // With the token blank, the submit must fail with the network error dialog, post nothing
        // and keep the screen open.
        ReflectionHelpers.setField(a, "upToken", "");
        commit("有图");
        await(() -> findText(DevicesTest.dialog(), "网络请求失败，请稍后重试") != null);
        assertTrue(server.feedbacks().isEmpty() && !a.isFinishing());
        ReflectionHelpers.setField(a, "upToken", token);
        commit("有图");
        await(a::isFinishing);
        Map<String, byte[]> up = server.uploads();
        // Two uploads for the two pictures left; each posted address is cdn.example/ plus an
        // upload key, compared as sets so order does not matter.
        assertEquals(2, up.size());
        Set<String> want = new TreeSet<>();
        for (String k : up.keySet()) want.add("cdn.example/" + k);
        assertEquals(want, new TreeSet<>(Arrays.asList(((String) server.feedbacks().get(0).get("pictures")).split(","))));
    }
}
