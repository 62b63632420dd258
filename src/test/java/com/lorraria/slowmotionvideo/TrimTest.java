/*
 * Tests the trimmer screen, which cuts a selected span of a clip and passes the result to the
 * speed screen. save taps Save, waits for the start and returns the file behind the speed screen's
 * Uri. The tests check the cut length and the progress message. They also check when a whole clip
 * is cut or passed on based on its size, and how the range slider keeps the span within 30
 * seconds.
 */
package com.lorraria.slowmotionvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.google.android.material.slider.RangeSlider;
import com.lorraria.slowmotionvideo.activity.VideoSpeedActivity;
import com.lorraria.slowmotionvideo.activity.VideoTrimmerActivity;
import com.slowmo.slowmotion.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

public class TrimTest extends AppTest {

    private static File dir() {
        return RuntimeEnvironment.getApplication().getExternalFilesDir(null);
    }

    private static VideoTrimmerActivity trimmer(File in) {
        return start(VideoTrimmerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoTrimmerActivity.class).setData(Uri.fromFile(in)));
    }

    /** Saves the trimmer's selection and returns the file the speed screen opens on. */
    private static File save(VideoTrimmerActivity trimmer) throws Exception {
        trimmer.findViewById(R.id.btnSave).performClick();
        waitFor(() -> shadowOf(trimmer).peekNextStartedActivity() != null);
        // The speed screen receives a file Uri, so its path is the output file.
        return new File(next(trimmer, VideoSpeedActivity.class).getIntent().getData().getPath());
    }

    @Test
    public void saveCutsTheSelectionAndOpensTheSpeedScreen() throws Exception {
        File in = makeVideo(new File(dir(), "temp.mp4"), 5, 320, 240);
        VideoTrimmerActivity trimmer = trimmer(in);
        ((RangeSlider) trimmer.findViewById(R.id.rangeSlider)).setValues(1000f, 3000f);
        File out = save(trimmer);
        ProgressDialog dialog = ReflectionHelpers.getField(trimmer, "trimProgressDialog");
        String message = "" + shadowOf(dialog).getMessage();
        // The message must end at 90 to 100 percent followed by any spaces, for example Please
        // wait...97%.
        assertTrue(message, message.matches("Please wait\\.\\.\\.(9\\d|100)% *"));
        assertTrue(out.getName(), out.getName().startsWith("TRIM_"));
        assertEquals(2.0, seconds(out), 0.2);
        assertFalse(in.exists());
    }

    @Test
    public void aWholeClipIsCutOnlyWhenLargerThan720x1079() throws Exception {
        File in = makeVideo(new File(dir(), "temp.mp4"), 2, 320, 240);
        // The sizes come from shadow metadata. 720x1080 has a width not above 720 and 722x1079 a
        // height not above 1079, so both pass the input on unchanged. Only 722x1080 exceeds both
        // and is cut into a new file.
        for (String size : new String[]{"720x1080", "722x1079", "722x1080"}) {
            String[] wh = size.split("x");
            ShadowMediaMetadataRetriever.addMetadata(in.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, wh[0]);
            ShadowMediaMetadataRetriever.addMetadata(in.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, wh[1]);
            File out = save(trimmer(in));
            assertEquals(size, size.equals("722x1080"), !out.equals(in));
        }
        // The input is gone after the last run, which cut it into a new file.
        assertFalse(in.exists());
    }

    @Test
    public void theSelectionStaysWithin30sAndCancelDeletesTheInput() throws Exception {
        File in = new File(dir(), "long.mp4");
        // The file is empty; the shadow metadata alone gives it a 40-second duration.
        in.createNewFile();
        ShadowMediaMetadataRetriever.addMetadata(in.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "40000");
        VideoTrimmerActivity trimmer = trimmer(in);
        RangeSlider slider = trimmer.findViewById(R.id.rangeSlider);
        // The selection starts as the first 30 s.
        assertEquals(Arrays.asList(0f, 30000f), slider.getValues());
        slider.setValues(0f, 40000f);
        // Moving the end to 40000 pulls the start to 10000, and moving the start to 2000 then
        // pulls the end to 32000. The thumb that moved stays put, and the other keeps the span at
        // 30 s.
        assertEquals(Arrays.asList(10000f, 40000f), slider.getValues());
        slider.setValues(2000f, 40000f);
        assertEquals(Arrays.asList(2000f, 32000f), slider.getValues());
        // Cancel finishes the screen and deletes the input.
        trimmer.findViewById(R.id.btnCancel).performClick();
        assertTrue(trimmer.isFinishing());
        assertFalse(in.exists());
    }
}
