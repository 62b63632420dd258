package com.lorraria.slowmotionvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.net.Uri;
import android.widget.SeekBar;

import com.lorraria.slowmotionvideo.activity.VideoShareActivity;
import com.lorraria.slowmotionvideo.activity.VideoSpeedActivity;
import com.lorraria.slowmotionvideo.view.RangeSeekbar;
import com.slowmo.slowmotion.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;

public class SpeedTest extends AppTest {

    @Test
    public void saveAtFourTimesSlowWritesAClipFourTimesAsLong() throws Exception {
        File in = makeVideo(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "TRIM_1.mp4"), 2, 320, 240);
        VideoSpeedActivity speed = start(VideoSpeedActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoSpeedActivity.class).setData(Uri.fromFile(in)));
        RangeSeekbar slider = speed.findViewById(R.id.rangeseekbar);
        ((SeekBar) slider.getChildAt(0)).setProgress(0);
        speed.findViewById(R.id.btnSave).performClick();
        waitFor(() -> Shadows.shadowOf(speed).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(speed).getNextStartedActivity();
        assertEquals(VideoShareActivity.class.getName(), next.getComponent().getClassName());
        File out = new File(next.getStringExtra("VideoPath"));
        assertEquals(8.0, seconds(out), 0.5);
        assertFalse(in.exists());
    }
}
