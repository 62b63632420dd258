/*
 * Shows a finished video on a loop, in a view sized to keep its aspect ratio, and offers actions
 * on it: sharing through the system chooser or to one target app package, and copying it into the
 * app's video directory. onCreate reads the video path and a saved flag from the launching intent,
 * binds the views, then starts playback, and onClick routes each button to its action. The copy
 * runs in an AsyncTask, and its result comes back on the UI thread. There it dismisses the
 * progress dialog that SaveVideo created and, on failure, resets saveStarted. The back key and the
 * back button both run deleteTempFiles first.
 */
package com.lorraria.slowmotionvideo.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.slowmo.slowmotion.R;
import com.lorraria.slowmotionvideo.ads.AdsHandler;
import com.lorraria.slowmotionvideo.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * Each clickable view registers this activity as its listener, so all button handling goes through
 * the single onClick switch.
 */
public class VideoShareActivity extends BaseActivity implements View.OnClickListener {

    private VideoView videoView;

    private RelativeLayout videoLayout;

    private ImageView shareButton, shareFacebookButton, shareInstagramButton, shareWhatsAppButton, backButton;

    private LinearLayout shareDownloadButton;

    /**
     * Path of the video to play, share and copy. It stays empty when the intent has no extras, and
     * playVideo then skips playback.
     */
    private String VideoPath = "";

    private ProgressDialog saveProgressDialog;

    /**
     * Set only from the launching intent's SAVED extra. When it is true, the download button shows
     * a snackbar and never starts a copy.
     */
    private boolean saved = false;

    /**
     * Holds only 0 (idle or failed) or 1 (copy started or finished).
     */
    private int saveStarted = 0;

    /**
     * Builds a new spinner dialog each time and shows it before checking saveStarted, so on a
     * repeat tap the dialog is dismissed at once and the snackbar anchored to v_anchor explains
     * why.
     */
    private void SaveVideo(View v_anchor) {
        saveProgressDialog = new ProgressDialog(this);
        saveProgressDialog.setMessage(getResources().getString(R.string.loader_message));
        saveProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        saveProgressDialog.setCancelable(false);

        ProgressBar progressbar = new ProgressBar(this);
        // mutate() gives this drawable its own state, so the accent tint does not spread to other
        // progress bars that share the same drawable.
        Drawable drawable = progressbar.getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        saveProgressDialog.setIndeterminateDrawable(drawable);

        saveProgressDialog.show();
        // saveStarted is set on the UI thread before the task starts, so a second tap while the
        // copy is still running is refused. Only a failed save resets it, so each activity
        // instance saves at most once.
        if (saveStarted == 0) {
            saveStarted = 1;
            saveVideoInBackground(VideoPath, v_anchor);
        } else {
            saveProgressDialog.dismiss();
            Snackbar.make(v_anchor, "Video Already Saved", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Copies the file off the UI thread and reports success as a Boolean. The execute argument is
     * ignored, because the source path is passed in through the constructor.
     */
    private class SaveVideoTask extends AsyncTask<String, Void, Boolean> {

        private String oldFilePath;
        View v_anchor;

        public SaveVideoTask(String oldFilePath, View v) {
            this.oldFilePath = oldFilePath;
            v_anchor = v;
        }

        @Override
        protected Boolean doInBackground(String... f_url) {
            try {
                FileInputStream fin = new FileInputStream(oldFilePath);
                // The name is built from the current time in milliseconds, so each successful save
                // writes a new file rather than overwriting an earlier one.
                File VideoFile = new File(StorageUtils.getVideoDirectory(VideoShareActivity.this).getPath() + '/' + "VID_" + System.currentTimeMillis() + ".mp4");
                FileOutputStream fout = new FileOutputStream(VideoFile.getPath());
                byte[] bytes = new byte[1024];
                int c;
                // read returns -1 at end of file. Each pass writes only the c bytes just read, so
                // a final partial chunk (for example 500 of the 1024) is not padded.
                while ((c = fin.read(bytes)) > 0) {
                    fout.write(bytes, 0, c);
                }
                fin.close();
                fout.close();
                Log.e("VideoShareActivity", "doInBackground: 0");
                // Runs only after both streams are closed, so the media store entry refers to a
                // complete file.
                addVideoToGallery(VideoFile.getPath());
            } catch (Exception e) {
                Log.e("VideoShareActivity", "doInBackground:1 ");
                e.printStackTrace();
                return false;
            }

            return true;
        }

        /**
         * After completing background task
         * Dismiss the progress dialog after saving
         **/
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onSaveFinished(aBoolean);
        }

        /**
         * Runs on the UI thread. It closes the dialog opened in SaveVideo, clears saveStarted only
         * on failure so the user can retry, and reports the outcome on the tapped view before
         * requesting the interstitial.
         */
        protected void onSaveFinished(Boolean aBoolean) {
            saveProgressDialog.dismiss();

            super.onPostExecute(aBoolean);

            if (!aBoolean) {
                saveStarted = 0;
            }
            Snackbar.make(v_anchor, aBoolean ? "File Saved" : "Failed to save Video", Snackbar.LENGTH_LONG).show();

            AdsHandler.showInterstitial(VideoShareActivity.this);
        }

        /**
         * Registers the copied file with the external video collection so gallery apps can list
         * it. Title and bucket name are the file name, and the bucket id is the hash of the
         * lowercased path.
         */
        public void addVideoToGallery(String filePath) {

            Log.e("VideoShareActivity", "addVideoToGallery: 1");

            final ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.TITLE, new File(filePath).getName());
            values.put(MediaStore.Video.Media.DESCRIPTION, "video");
            values.put(MediaStore.Video.VideoColumns.DATA, filePath);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Video.Media.BUCKET_ID, filePath.toLowerCase(Locale.US).hashCode());
            values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, new File(filePath).getName().toLowerCase(Locale.US));
            // MediaStore.Video.VideoColumns.DATA is the "_data" column, so this repeats the path
            // already put above with the same value.
            values.put("_data", filePath);

            Log.e("VideoShareActivity", "addVideoToGallery: 1");

            ContentResolver cr = getContentResolver();
            cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            Log.e("VideoShareActivity", "addVideoToGallery: 1");
        }
    }

    private void saveVideoInBackground(String oldFilePath, View v) {
        new SaveVideoTask(oldFilePath, v).execute("");
    }

    /**
     * Only sets up listeners here. Sizing and start happen once the player is prepared. A null or
     * empty path leaves the view idle.
     */
    private void playVideo() {


        try {
            if (VideoPath != null) {
                if (VideoPath.equals("")) {
                    Log.e("VideoShareActivity", "onCreate: null path");
                } else {
                    videoView.setVideoPath(VideoPath);

                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {

                            // Fits the video inside videoLayout without distortion by comparing
                            // width-to-height ratios. A 1920x1080 video (1.78) in a 1080x1920
                            // layout (0.56) is wider, so it gets width 1080 and height 1080/1.78 =
                            // 607.
                            float videoProportion = (float) mp.getVideoWidth() / (float) mp.getVideoHeight();

                            int screenWidth = videoLayout.getWidth();
                            int screenHeight = videoLayout.getHeight();
                            float screenProportion = (float) screenWidth / (float) screenHeight;

                            android.view.ViewGroup.LayoutParams lp = videoView.getLayoutParams();

                            if (videoProportion > screenProportion) {
                                lp.width = screenWidth;
                                lp.height = (int) ((float) screenWidth / videoProportion);
                            } else {
                                lp.width = (int) (videoProportion * (float) screenHeight);
                                lp.height = screenHeight;
                            }

                            videoView.setLayoutParams(lp);

                            mp.start();
                        }
                    });

                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            // Restarting on completion makes playback loop until the activity
                            // pauses.
                            mp.start();
                        }
                    });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Looks up the layout and buttons and attaches this activity as each button's click listener.
     */
    private void bindViews() {

        videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);

        videoView = (VideoView) findViewById(R.id.videoview);

        shareButton = (ImageView) findViewById(R.id.btnShare);
        shareFacebookButton = (ImageView) findViewById(R.id.btnShareFacebook);
        shareInstagramButton = (ImageView) findViewById(R.id.btnShareInstagram);
        shareWhatsAppButton = (ImageView) findViewById(R.id.btnShareWhatsApp);
        shareDownloadButton = (LinearLayout) findViewById(R.id.btnShareDownlaod);
        backButton = (ImageView) findViewById(R.id.btnBack);

        backButton.setOnClickListener(this);

        shareButton.setOnClickListener(this);
        shareFacebookButton.setOnClickListener(this);
        shareInstagramButton.setOnClickListener(this);
        shareWhatsAppButton.setOnClickListener(this);
        shareDownloadButton.setOnClickListener(this);
    }

    public void shareToInstagram(String VideoPath, View v) {

        String type = "video/mp4";

        PackageManager pm = getApplicationContext().getPackageManager();
        // getLaunchIntentForPackage returns null when no launchable app with that package is
        // installed, and that case opens the store listing instead.
        Intent isPackage = pm.getLaunchIntentForPackage("com.instagram.android");
        if (isPackage != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType(type);

            // The file is exposed through a FileProvider content URI under the authority given
            // here, not as a raw file path.
            Uri uri = FileProvider.getUriForFile(
                    VideoShareActivity.this,
                    "com.slowmo.slowmotion",
                    new File(VideoPath));

            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setPackage("com.instagram.android");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(shareIntent);
        } else {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            marketIntent.setData(Uri.parse("market://details?id=com.instagram.android"));
            startActivity(marketIntent);
        }
    }

    /**
     * Sends the video to whatever app the user picks in the system chooser, with the title "Share
     * with".
     */
    public void shareVideo(String VideoPath) {
        Uri uri = FileProvider.getUriForFile(
                VideoShareActivity.this,
                "com.slowmo.slowmotion",
                new File(VideoPath));
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/mp4");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(Intent.createChooser(share, "Share with"));
    }

    public void shareToFacebook(String VideoPath, View v) {
        Uri uri = FileProvider.getUriForFile(
                VideoShareActivity.this,
                "com.slowmo.slowmotion",
                new File(VideoPath));

        // Create the new Intent using the 'Send' action.
        Intent share = new Intent(Intent.ACTION_SEND);
        // Restricting the intent to one package limits the chooser to that app's matching
        // activities.
        share.setPackage("com.facebook.katana");

        PackageManager pm = getApplicationContext().getPackageManager();
        Intent isPackage = pm.getLaunchIntentForPackage("com.facebook.katana");
        Intent shareIntent;
        if (isPackage != null) {
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.setType("video/mp4");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Only this branch adds FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving app
            // read the content URI.
            shareIntent = Intent.createChooser(share, "Share Gif.");
        } else {
            shareIntent = new Intent(Intent.ACTION_VIEW);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setData(Uri.parse("market://details?id=com.facebook.katana"));
        }
        startActivity(shareIntent);
    }

    /**
     * Tries the first package, then the second. When neither is installed, it opens the store page
     * for the first package and returns early, skipping the shared startActivity.
     */
    public void shareToWhatsApp(String VideoPath, View v) {

        Intent shareIntent;

        PackageManager pm = getApplicationContext().getPackageManager();
        Intent isPackage1 = pm.getLaunchIntentForPackage("com.whatsapp");
        Intent isPackage2 = pm.getLaunchIntentForPackage("com.whatsapp.w4b");

        Uri uri = FileProvider.getUriForFile(
                VideoShareActivity.this,
                "com.slowmo.slowmotion",
                new File(VideoPath));

        if (isPackage1 != null) {
            shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("video/mp4");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setPackage("com.whatsapp");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (isPackage2 != null) {
            shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("video/mp4");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setPackage("com.whatsapp.w4b");
        } else {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            marketIntent.setData(Uri.parse("market://details?id=com.whatsapp"));
            startActivity(marketIntent);
            return;
        }
        startActivity(shareIntent);
    }


    @Override
    public void onBackPressed() {
        // Cleanup runs before the superclass handles back, whether it comes from the system back
        // key or the on-screen back button.
        deleteTempFiles();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Every share action receives the same VideoPath read in onCreate.
        switch (v.getId()) {
            case R.id.btnShare:
                shareVideo(VideoPath);
                break;

            case R.id.btnShareFacebook:
                shareToFacebook(VideoPath, v);
                break;

            case R.id.btnShareInstagram:
                shareToInstagram(VideoPath, v);
                break;

            case R.id.btnShareWhatsApp:
                shareToWhatsApp(VideoPath, v);
                break;

            case R.id.btnShareDownlaod:
                if (!saved) {
                    SaveVideo(v);
                } else {
                    Snackbar.make(v, "Video Already Saved", Snackbar.LENGTH_LONG).show();
                }
                break;

            case R.id.btnBack:
                // Routes through onBackPressed so the on-screen button also deletes temp files.
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);

        AdsHandler.loadAds(VideoShareActivity.this);
        // The interstitial is requested right after loading, and again when a save finishes.
        AdsHandler.showInterstitial(VideoShareActivity.this);

        if (getIntent().getExtras() != null) {
            VideoPath = getIntent().getExtras().getString("VideoPath");
            // getString returns null when the key is absent, and playVideo's null check covers
            // that case.
            saved = getIntent().getExtras().getBoolean("SAVED");
        }

        // bindViews must run before playVideo, which uses videoView and videoLayout.
        bindViews();
        playVideo();

        // The rating dialog is shown only when randomShareScreenValue returns 0.
        int r = AdsHandler.randomShareScreenValue();

        if (r == 0){
            showRateDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers pauses before bindViews has assigned the view.
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            // Called on every resume, including the first, to continue the loop after onPause
            // paused it.
            videoView.start();
        }
    }
}
