/*
 * Robolectric test of the My Work screen. Two clips made with ffmpeg in the saved-videos folder
 * appear in its grid; tapping a thumbnail opens the share screen with the file's path and the
 * SAVED flag; and Delete removes the file only when its dialog is confirmed.
 */
package com.lorraria.slowmotionvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.lorraria.slowmotionvideo.activity.MyWorkVideoActivity;
import com.lorraria.slowmotionvideo.activity.VideoShareActivity;
import com.lorraria.slowmotionvideo.utils.StorageUtils;
import com.slowmo.slowmotion.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class MyWorkTest extends AppTest {

    /** Native graphics set up here first, or Glide's parallel first decodes race and abort the JVM. */
    @Test
    public void myWorkListsSavedVideosOpensOneAndDeletesItAfterAsking() throws Exception {
        // getVideoDirectory creates the folder when it is missing, so the clips can be written
        // straight into it.
        File dir = StorageUtils.getVideoDirectory(RuntimeEnvironment.getApplication());
        makeVideo(new File(dir, "VID_1.mp4"), 1, 160, 120);
        makeVideo(new File(dir, "VID_2.mp4"), 1, 320, 240);
        MyWorkVideoActivity work = start(MyWorkVideoActivity.class, null);
        GridView grid = work.findViewById(R.id.gridview);
        assertEquals(2, grid.getCount());
        File first = (File) grid.getItemAtPosition(0);
        // The first child view is taken as the row for the first item, and the later assertions
        // follow that item's file.
        View row = grid.getChildAt(0);

        row.findViewById(R.id.imgThumbnail).performClick();
        VideoShareActivity share = next(work, VideoShareActivity.class);
        assertEquals(first.getPath(), share.getIntent().getStringExtra("VideoPath"));
        assertTrue(share.getIntent().getBooleanExtra("SAVED", false));

        // The negative button must leave the file and both rows in place; the positive one deletes
        // the file and drops the grid to one item.
        answer(row, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(first.exists());
        assertEquals(2, grid.getCount());
        answer(row, DialogInterface.BUTTON_POSITIVE);
        assertFalse(first.exists());
        assertEquals(1, grid.getCount());
    }

    /** Taps the row's Delete and the given button of the dialog that asks. */
    private static void answer(View row, int button) {
        row.findViewById(R.id.btnDelete).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(button).performClick();
        // Idling lets the dismissal and any posted list update run before the checks that follow.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
    }
}
