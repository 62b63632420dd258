/*
 * Tests the speed screen that follows the trimmer. save opens the screen on a clip, picks a step
 * on the slider and saves, then checks the progress message and that the share screen opens. The
 * first test checks the length of the written clip for a slow step and a fast step. The second
 * checks the preview speed at each of five steps, and what happens at normal speed and on Back.
 */
package com.lorraria.slowmotionvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.SeekBar;

import com.lorraria.slowmotionvideo.activity.VideoShareActivity;
import com.lorraria.slowmotionvideo.activity.VideoSpeedActivity;
import com.lorraria.slowmotionvideo.view.RangeSeekbar;
import com.slowmo.slowmotion.R;

import net.protyposis.android.mediaplayer.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

public class SpeedTest extends AppTest {

    /** Opens the speed screen on the clip, moves the slider to the step and saves. */
    private static Intent save(File in, int step) throws Exception {
        VideoSpeedActivity speed = start(VideoSpeedActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoSpeedActivity.class).setData(Uri.fromFile(in)));
        RangeSeekbar slider = speed.findViewById(R.id.rangeseekbar);
        ((SeekBar) slider.getChildAt(0)).setProgress(step);
        speed.findViewById(R.id.btnSave).performClick();
        waitFor(() -> shadowOf(speed).peekNextStartedActivity() != null);
        // Step 2 is normal speed, which passes the clip on unchanged, so no progress dialog is
        // checked.
        if (step != 2) {
            ProgressDialog dialog = ReflectionHelpers.getField(speed, "speedProgressDialog");
            // A null message becomes the text "null" and fails in parseInt rather than in
            // replaceAll.
            String message = "" + shadowOf(dialog).getMessage();
            // The regex keeps the digits just before the final percent sign. For a message ending
            // in ...97% it yields 97, which is within 10 of 100.
            assertEquals(message, 100, Integer.parseInt(message.replaceAll(".*\\D(\\d+)%", "$1")), 10);
        }
        Intent next = shadowOf(speed).getNextStartedActivity();
        assertEquals(VideoShareActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void saveAtFourTimesSlowOrTwiceAsFastWritesAClipOfThatLength() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // Step 0 must stretch the two-second clip to about eight seconds and step 3 shrink it to
        // about one, each within 0.3 s. The TRIM input is deleted once the SPEED output is
        // written.
        for (int step : new int[]{0, 3}) {
            File in = makeVideo(new File(dir, "TRIM_" + step + ".mp4"), 2, 320, 240);
            File out = new File(save(in, step).getStringExtra("VideoPath"));
            assertTrue(out.getName(), out.getName().startsWith("SPEED_"));
            assertEquals(step == 0 ? 8.0 : 1.0, seconds(out), 0.3);
            assertFalse(in.exists());
        }
    }

    @Test
    public void theSliderSetsThePreviewSpeedNormalPassesTheClipOnAndBackDeletesIt() throws Exception {
        File in = makeVideo(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "TRIM_1.mp4"), 1, 160, 120);
        // The screen turns first, and is made again from its saved state.
        VideoSpeedActivity speed = Robolectric.buildActivity(VideoSpeedActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoSpeedActivity.class).setData(Uri.fromFile(in))).setup().recreate().get();
        SeekBar bar = (SeekBar) ((RangeSeekbar) speed.findViewById(R.id.rangeseekbar)).getChildAt(0);
        VideoView preview = speed.findViewById(R.id.vv);
        // These are the preview speeds for slider steps 0 to 4; step 2 is normal.
        float[] speeds = {0.5f, 0.75f, 1f, 1.5f, 2f};
        for (int step = 0; step < 5; step++) {
            bar.setProgress(step);
            assertEquals(speeds[step], preview.getPlaybackSpeed(), 0);
        }
        // At normal speed the share screen gets the input path itself and the input is kept. Back
        // on the speed screen then finishes it and deletes the input.
        assertEquals(in.getPath(), save(in, 2).getStringExtra("VideoPath"));
        assertTrue(in.exists());
        speed.findViewById(R.id.btnBack).performClick();
        assertTrue(speed.isFinishing());
        assertFalse(in.exists());
    }
}
