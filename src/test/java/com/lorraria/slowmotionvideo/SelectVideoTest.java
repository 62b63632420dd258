/*
 * Drives the video picker from the home screen under Robolectric. The first test seeds the media
 * store through add with four rows and opens the list. It checks which rows the list shows and in
 * what order, then taps the top row twice. The first tap should hand a copy to the trimmer; the
 * second comes after the file was deleted and should open nothing. The second test checks that the
 * picker asks for both storage permissions and opens the list only when all of them are granted.
 */
package com.lorraria.slowmotionvideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.lorraria.slowmotionvideo.activity.MainActivity;
import com.lorraria.slowmotionvideo.activity.MyVideoActivity;
import com.lorraria.slowmotionvideo.activity.VideoTrimmerActivity;
import com.lorraria.slowmotionvideo.utils.StorageUtils;
import com.slowmo.slowmotion.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class SelectVideoTest extends AppTest {

    /**
     * These are the two permissions the picker asks for, in the order the request must carry them,
     * since assertArrayEquals also compares order.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Native graphics set up here first, or Glide's parallel first decodes race and abort the JVM. */
    @Test
    public void selectVideoListsMp4sNewestFirstAndATapOpensTheTrimmerOnACopy() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // Four rows are added at seconds 100 to 400, and only older.mp4 and newer.mp4 should be
        // listed. The grid of two then starts with newer.mp4 (added at 200) above older.mp4 (added
        // at 100).
        add(makeVideo(new File(dir, "older.mp4"), 1, 160, 120), 100);
        File newer = add(makeVideo(new File(dir, "newer.mp4"), 1, 320, 240), 200);
        File other = new File(dir, "newest.3gp");
        // The .3gp holds the same bytes as newer.mp4, so only its extension can keep it out of the
        // list.
        Files.copy(newer.toPath(), other.toPath());
        add(other, 300);
        // No file is written for this row, so File.length gives 0 for its size and the row points
        // at nothing on disk.
        add(new File(dir, "gone.mp4"), 400);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);

        MainActivity home = start(MainActivity.class, null);
        home.findViewById(R.id.btnSelectVideo).performClick();
        MyVideoActivity list = next(home, MyVideoActivity.class);
        // The list loads behind a progress dialog. The 100 ms idle then runs what the main looper
        // still has queued, so position 0 has a bound view holder.
        waitFor(() -> !list.progressDialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView grid = list.findViewById(R.id.recyclerView);
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.videoThumb).performClick();
        // The copy finishes asynchronously, so the test polls until an activity start is recorded.
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent trim = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoTrimmerActivity.class.getName(), trim.getComponent().getClassName());
        // The trimmer gets a file Uri to temp.mp4 in the app's storage directory, not the media
        // store file, and the copy's bytes must match newer.mp4.
        File temp = new File(StorageUtils.getStorageDir(list), "temp.mp4");
        assertEquals(Uri.fromFile(temp), trim.getData());
        assertArrayEquals(Files.readAllBytes(newer.toPath()), Files.readAllBytes(temp.toPath()));

        // A file gone since the list loaded: the wait dialog closes and nothing opens.
        Files.delete(newer.toPath());
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.videoThumb).performClick();
        // The dialog is read by field name, so renaming copyProgressDialog in the activity breaks
        // this test.
        ProgressDialog wait = ReflectionHelpers.getField(list, "copyProgressDialog");
        assertTrue(wait.isShowing());
        waitFor(() -> !wait.isShowing());
        // getNextStartedActivity above already took the trimmer start off the queue, so null here
        // means the second tap started nothing.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void selectVideoAsksForStorageAndOpensTheListOnlyOnAGrant() {
        // No permission is granted in this test, so the click must request it rather than open the
        // list.
        MainActivity home = start(MainActivity.class, null);
        home.findViewById(R.id.btnSelectVideo).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // The same request code 24 is used below when the results are fed back by hand.
        assertEquals(24, asked.requestCode);
        assertArrayEquals(STORAGE, asked.requestedPermissions);
        shadowOf(home).getNextStartedActivity(); // the system's permission screen

        // 0 and -1 are PackageManager's granted and denied values; one denial is enough for the
        // toast and for no list.
        home.onRequestPermissionsResult(24, STORAGE, new int[]{0, -1});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        // Both the shadow grant and the result array say granted, so the activity sees a grant
        // whichever one it checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        home.onRequestPermissionsResult(24, STORAGE, new int[]{0, 0});
        next(home, MyVideoActivity.class);
    }

    /** Puts the file into the media store as added at the given second. */
    private static File add(File file, long dateAdded) {
        // DATE_ADDED is in seconds and decides the list order. DURATION is 1000 for every row, and
        // SIZE is 0 for a file that does not exist. The file is returned so a call can wrap
        // makeVideo.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.SIZE, file.length());
        values.put(MediaStore.Video.Media.DURATION, 1000);
        values.put(MediaStore.Video.Media.DATE_ADDED, dateAdded);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }
}
