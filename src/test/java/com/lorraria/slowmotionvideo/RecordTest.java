/*
 * Robolectric tests of recording from the home screen. With all four permissions granted, a
 * capture result is re-encoded by ffmpeg under a percent progress dialog, saved in
 * SlowMotion/Video as VID_ plus digits .mp4 and passed to the trimmer, and the camera's temp clip
 * is deleted. Unreadable input must end in a failure toast, including while the screen is
 * destroyed mid-run, and MediaUtils.parseTime is checked on two inputs.
 */
package com.lorraria.slowmotionvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.WindowManagerGlobal;
import android.os.Environment;
import android.provider.MediaStore;

import com.lorraria.slowmotionvideo.activity.MainActivity;
import com.lorraria.slowmotionvideo.activity.VideoTrimmerActivity;
import com.lorraria.slowmotionvideo.utils.MediaUtils;
import com.slowmo.slowmotion.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

public class RecordTest extends AppTest {

    private static final String[] PERMISSIONS = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    @Test
    public void recordingIsReencodedWithProgressAndOpensTheTrimmer() throws Exception {
        // Granted up front so that the Record click starts the capture at once instead of asking
        // for permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity home = start(MainActivity.class, null);
        File clip = makeVideo(new File(home.getExternalFilesDir(null), "camera.mp4"), 3, 640, 480);
        home.findViewById(R.id.btnRecordVideo).performClick();
        IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, request.intent.getAction());
        // The capture result must come back with request code 2.
        assertEquals(2, request.requestCode);
        // Clears the plain started-activity queue, so the intent waited for below is the one
        // started once encoding ends.
        shadowOf(home).getNextStartedActivity();
        // The clip's plain path goes in as a uri with no scheme, which MediaUtils.getDuration
        // reads as a file path.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(clip.getPath())));
        ProgressDialog dialog = ReflectionHelpers.getField(home, "progressDialog");
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        String message = "" + shadowOf(dialog).getMessage();
        // The progress message read after ffmpeg finishes must show 90 to 100 percent, possibly
        // followed by spaces.
        assertTrue(message, message.matches("Please wait\\.\\.\\.(9\\d|100)% *"));
        Intent trimmer = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoTrimmerActivity.class.getName(), trimmer.getComponent().getClassName());
        File out = new File(trimmer.getData().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "SlowMotion/Video"), out.getParentFile());
        assertTrue(out.getName(), out.getName().matches("VID_\\d+\\.mp4"));
        // The re-encoded output must keep the 3 s length to within 0.2 s.
        assertEquals(3.0, seconds(out), 0.2);
        assertFalse(clip.exists());
    }

    @Test
    public void aRecordingThatFfmpegCannotReadSaysSo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity home = start(MainActivity.class, null);
        home.findViewById(R.id.btnRecordVideo).performClick();
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        File text = new File(home.getExternalFilesDir(null), "note.mp4");
        Files.writeString(text.toPath(), "not a video");
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse(text.getPath())));
        // A text file named .mp4 makes ffmpeg fail, which must end in the failure toast.
        waitFor(() -> "Failed to save Video".equals(ShadowToast.getTextOfLatestToast()));

        // The screen turns while ffmpeg runs: it is destroyed, and its dialog's window with it.
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity gone = turned.get();
        gone.findViewById(R.id.btnRecordVideo).performClick();
        shadowOf(gone).receiveResult(shadowOf(gone).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse(text.getPath())));
        turned.pause().stop().destroy();
        // Closes the destroyed activity's windows, so the test shows that ffmpeg finishing
        // afterward, with the dialog's window gone, does not fail the run.
        WindowManagerGlobal.getInstance().closeAll(gone.getActivityToken(), "MainActivity", "Activity");
        waitFor(() -> !gone.ffmpeg.isFFmpegCommandRunning());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void parseTimeReadsFfmpegTimes() {
        // One hour, one minute and 2.50 s give (61 × 60 + 2.5) × 1000 = 3662500 ms; text that is
        // not a time gives 0.
        assertEquals(3662500, MediaUtils.parseTime("01:01:02.50"));
        assertEquals(0, MediaUtils.parseTime("N/A bitrate"));
    }
}
