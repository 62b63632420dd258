/*
 * Base for the Robolectric tests. Before each test it sets up the device and resets AdsHandler's
 * ad settings, and it offers helpers that start an activity or follow the intent another activity
 * started. Media helpers run the real ffmpeg and ffprobe binaries to make and measure clips, then
 * register each file's duration and size with ShadowMediaMetadataRetriever so app code reading
 * metadata from that path sees real values.
 */
package com.lorraria.slowmotionvideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.lorraria.slowmotionvideo.ads.AdsHandler;
import com.lorraria.slowmotionvideo.host.Device;

import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Base of the tests: an x86 device, and the settings the splash applies when it has none. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void setUpApp() {
        Device.setUp();
        // The config lives in a static field that tests such as AdsTest change, so these values
        // are restored before every test.
        AdsHandler.adConfig.setAdType(0);
        AdsHandler.adConfig.setAdBound(3);
        AdsHandler.adConfig.setRateBound(Integer.MAX_VALUE);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Setup runs create, start and resume; idling the main looper then runs what those posted,
        // so views are settled when the activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The activity that the given one started last, started in turn. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Idles the main looper until the condition holds, for work that runs on other threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 60 seconds. Each pass sleeps 20 ms so background threads can make
        // progress, then idles the main looper so their posted results are delivered before the
        // next check.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            Assert.assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** An mp4 made by ffmpeg, a test picture with a tone, registered with the media shadows. */
    protected static File makeVideo(File file, int seconds, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        // Uses the lavfi test sources, testsrc at 25 fps for video and a 440 Hz sine for audio,
        // cut to the given seconds and encoded as mpeg4 and aac; -y overwrites an existing file.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height + ":rate=25",
                "-f", "lavfi", "-i", "sine=frequency=440", "-t", "" + seconds, "-c:v", "mpeg4", "-c:a", "aac", file.getPath());
        register(file);
        return file;
    }

    /** Tells Robolectric's MediaMetadataRetriever what ffprobe reads in the file. */
    protected static void register(File file) throws Exception {
        Map<String, String> info = probe(file);
        String path = file.getPath();
        // ffprobe reports seconds as text, so 1.023 becomes 1023 ms, the unit
        // METADATA_KEY_DURATION uses.
        long ms = Math.round(Double.parseDouble(info.get("duration")) * 1000);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, info.get("width"));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, info.get("height"));
    }

    /** The length in seconds that ffprobe reads in the file. */
    protected static double seconds(File file) throws Exception {
        return Double.parseDouble(probe(file).get("duration"));
    }

    private static Map<String, String> probe(File file) throws Exception {
        Map<String, String> info = new HashMap<>();
        // Asks for the first video stream's width and height and the container duration, printed
        // as bare key=value lines such as width=160 that are split at the equals sign.
        for (String line : run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height:format=duration", "-of", "default=nw=1", file.getPath()).split("\n")) {
            String[] pair = line.trim().split("=");
            info.put(pair[0], pair[1]);
        }
        return info;
    }

    private static String run(String... command) throws Exception {
        // Stderr is merged into stdout so the output carries any error text; a non-zero exit fails
        // the assertion with that output as its message.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Assert.assertEquals(out, 0, process.waitFor());
        return out;
    }
}
