/*
 * Checks the screen that shows a finished clip. The screen loops playback, saves one copy into the
 * app's video directory and the media store, and sends the clip through a chooser or straight to
 * three named apps. Back deletes the clip. The helper tap reads back each intent the screen starts
 * and takes it off Robolectric's queue, while shows idles the main looper and searches the
 * window's views for a message. Each app button is checked first with nothing installed, when it
 * must open a store page, and again after install registers the app.
 */
package com.lorraria.slowmotionvideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorraria.slowmotionvideo.activity.VideoShareActivity;
import com.lorraria.slowmotionvideo.utils.StorageUtils;
import com.slowmo.slowmotion.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class ShareTest extends AppTest {

    /**
     * The Robolectric application supplies file paths, the content resolver and the package
     * manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void shareScreenLoopsTheVideoAndDownloadSavesItOnce() throws Exception {
        File video = makeVideo(new File(app.getExternalFilesDir(null), "SPEED_1.mp4"), 1, 320, 240);
        VideoShareActivity share = open(video, false);
        ShadowVideoView view = shadowOf((VideoView) share.findViewById(R.id.videoview));
        assertEquals(video.getPath(), view.getVideoPath());
        // A one-second duration is registered for the path so the shadow player can be prepared.
        // The test builds the player itself and hands it to the view's listeners by hand.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getPath());
        player.prepare();
        // The prepared listener must start playback and the completion listener must start it
        // again, which is how the loop is checked.
        view.getOnPreparedListener().onPrepared(player);
        assertTrue(player.isPlaying());
        // In the completed state isPlaying is false, so the later true can only come from the
        // completion listener restarting the player.
        shadowOf(player).setState(ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
        view.getOnCompletionListener().onCompletion(player);
        assertTrue(player.isPlaying());

        share.findViewById(R.id.btnShareDownlaod).performClick();
        waitFor(() -> shows(share, "File Saved"));
        File[] saved = StorageUtils.getVideoDirectory(app).listFiles();
        assertEquals(1, saved.length);
        // The saved name is VID_, then digits, then .mp4. Exactly one media store row must carry
        // its path in the _data column.
        assertTrue(saved[0].getName().matches("VID_\\d+\\.mp4"));
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(saved[0].toPath()));
        Cursor row = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                "_data=?", new String[]{saved[0].getPath()}, null);
        assertEquals(1, row.getCount());

        // A second tap on the same screen must only say the video is already saved. So must a
        // screen opened with SAVED true on the saved copy. The file count stays at one.
        share.findViewById(R.id.btnShareDownlaod).performClick();
        assertTrue(shows(share, "Video Already Saved"));
        VideoShareActivity mine = open(saved[0], true);
        mine.findViewById(R.id.btnShareDownlaod).performClick();
        assertTrue(shows(mine, "Video Already Saved"));
        assertEquals(1, StorageUtils.getVideoDirectory(app).listFiles().length);

        // A save that fails says so, and a later tap tries again.
        File later = new File(app.getExternalFilesDir(null), "SPEED_2.mp4");
        // SPEED_2.mp4 does not exist yet, so the first save fails and writes nothing. Once the
        // bytes are copied in, the same screen saves it, so a failed save does not leave the
        // screen counting the video as saved.
        VideoShareActivity retry = open(later, false);
        retry.findViewById(R.id.btnShareDownlaod).performClick();
        waitFor(() -> shows(retry, "Failed to save Video"));
        assertEquals(1, StorageUtils.getVideoDirectory(app).listFiles().length);
        Files.copy(video.toPath(), later.toPath());
        retry.findViewById(R.id.btnShareDownlaod).performClick();
        waitFor(() -> shows(retry, "File Saved"));
        assertEquals(2, StorageUtils.getVideoDirectory(app).listFiles().length);
    }

    @Test
    public void shareGoesToTheAppsOrTheirStorePagesAndBackDeletesTempFiles() throws Exception {
        File video = new File(app.getExternalFilesDir(null), "SPEED_1.mp4");
        File mute = new File(app.getExternalFilesDir(null), "muteAudio.m4a");
        // Only whether these files exist matters here, so each holds one byte.
        Files.write(video.toPath(), new byte[]{1});
        Files.write(mute.toPath(), new byte[]{1});
        VideoShareActivity share = open(video, false);
        Intent chooser = tap(share, R.id.btnShare);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The stream travels inside the chooser's EXTRA_INTENT. Its authority is the app id, so it
        // is a content Uri rather than a file path.
        Uri uri = sent(chooser).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.slowmo.slowmotion", uri.getAuthority());

        // Nothing is installed yet, so each app button falls back to a store page for its package.
        assertStore("com.facebook.katana", tap(share, R.id.btnShareFacebook));
        assertStore("com.instagram.android", tap(share, R.id.btnShareInstagram));
        assertStore("com.whatsapp", tap(share, R.id.btnShareWhatsApp));
        // With only the second package id installed, the button targets it; once both are
        // installed, it targets the first.
        install("com.whatsapp.w4b");
        assertEquals("com.whatsapp.w4b", tap(share, R.id.btnShareWhatsApp).getPackage());
        install("com.whatsapp");
        install("com.instagram.android");
        install("com.facebook.katana");
        assertEquals("com.whatsapp", tap(share, R.id.btnShareWhatsApp).getPackage());
        assertEquals("com.instagram.android", tap(share, R.id.btnShareInstagram).getPackage());
        // This button goes through a chooser whose inner intent names the package, while the other
        // two set the package on the intent they start.
        assertEquals("com.facebook.katana", sent(tap(share, R.id.btnShareFacebook)).getPackage());

        share.findViewById(R.id.btnBack).performClick();
        // Back finishes the screen and deletes the clip, but leaves muteAudio.m4a in the same
        // directory.
        assertTrue(share.isFinishing());
        assertFalse(video.exists());
        assertTrue(mute.exists());
    }

    /**
     * VideoPath names the clip. SAVED marks a clip that is already in the video directory, so
     * download reports it as saved without copying.
     */
    private VideoShareActivity open(File video, boolean saved) {
        return start(VideoShareActivity.class, new Intent(app, VideoShareActivity.class)
                .putExtra("VideoPath", video.getPath()).putExtra("SAVED", saved));
    }

    /**
     * Taking the started intent off the queue means each tap reads only its own start; the result
     * is null if the click started nothing.
     */
    private static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent sent(Intent chooser) {
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void assertStore(String app, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + app, intent.getDataString());
    }

    /** Installs an app with a launcher activity. */
    private void install(String pkg) throws Exception {
        // Adds the component and a MAIN/LAUNCHER filter for it in the shadow package manager. The
        // buttons' choices above depend on this to treat the package as installed.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Whether a view of the screen (a Snackbar among them) shows the text, a second on. */
    private static boolean shows(Activity activity, String text) {
        // Idling a second of looper time lets posted work and the Snackbar's showing run before
        // the search. The method returns false rather than waiting longer, so callers that need a
        // background result wrap it in waitFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return find(activity.getWindow().getDecorView(), text);
    }

    private static boolean find(View view, String text) {
        // contentEquals compares against any CharSequence, so styled text matches too. The search
        // is depth-first, stops at the first match and includes hidden views.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // The instanceof check sits in the loop condition, so a view that is not a group ends the
        // loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (find(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
