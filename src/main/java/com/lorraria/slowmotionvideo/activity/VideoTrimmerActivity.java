/*
 * Lets the user pick a segment of the incoming video and cuts it with FFmpeg before opening
 * VideoSpeedActivity on the result. onCreate configures the trimmer view with the intent's URI and
 * starts loading the FFmpeg binary. The view then calls back onTrimStarted, which shows a progress
 * dialog, and getPosition, which builds the cut command. A full-length selection of a video whose
 * width is at most 720 or whose height is at most 1079 skips encoding and forwards the original
 * URI. Otherwise executeCommand runs the cut, updates the dialog from FFmpeg's time output and, on
 * success, deletes the input and hands the new file on.
 */
package com.lorraria.slowmotionvideo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.slowmo.slowmotion.R;
import com.lorraria.slowmotionvideo.ads.AdsHandler;
import com.lorraria.slowmotionvideo.utils.MediaUtils;
import com.lorraria.slowmotionvideo.utils.StorageUtils;
import com.lorraria.slowmotionvideo.trim.interfaces.TrimListener;
import com.lorraria.slowmotionvideo.trim.videotrimview.K4LVideoTrimmerNew;

import java.io.File;

public class VideoTrimmerActivity extends BaseActivity implements TrimListener {

    private FFmpeg trimFfmpeg;
    /**
     * Length of the selected segment in milliseconds, used as the divisor for progress
     * percentages.
     */
    private long selectedDuration;
    private ProgressDialog trimProgressDialog;
    private Uri videoUri;
    private String inputPath, outputPath;
    public static K4LVideoTrimmerNew trimmerView;


    public static VideoTrimmerActivity instance;

    /**
     * Assumes onTrimStarted has already created trimProgressDialog; every callback below uses it.
     */
    private void executeCommand(String[] complexCommand) {
        try {

            trimFfmpeg.execute(complexCommand, new ExecuteBinaryResponseHandler() {

                @Override
                public void onSuccess(String message) {
                    Log.e("Activity_Base_Video_Tri", "onSuccess: " + message);

                    StorageUtils.deleteFile(inputPath);

                    trimProgressDialog.dismiss();
                    openSpeedActivity();
                }

                @Override
                public void onProgress(String message) {
                    Log.e("Activity_Base_Video_Tri", "onProgress: " + message);
                    if (message.contains("time=")) {
                        // Parses time= the same way as the speed screen, and any reading at or
                        // above 100 is shown as 100%. With a selectedDuration of 3400, a parsed
                        // 1700 shows 50%.
                        if ((int) ((MediaUtils.parseTime((message.substring(message.lastIndexOf("time=") + 5, message.lastIndexOf("time=") + 16))) / (double) selectedDuration) * 100.0) >= 100) {
                            trimProgressDialog.setMessage("Please wait...100%");
                        } else {
                            trimProgressDialog.setMessage("Please wait..." + (int) ((MediaUtils.parseTime((message.substring(message.lastIndexOf("time=") + 5, message.lastIndexOf("time=") + 16))) / (double) selectedDuration) * 100.0) + "%             ");
                        }
                    }

                }

                @Override
                public void onFailure(String message) {
                    Log.e("Activity_Base_Video_Tri", "onFailure: " + message);
                    // The dialog goes away, but the input file is kept and the screen stays open.
                    trimProgressDialog.dismiss();
                }
            });

        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e("Activity_Base_Video_Tri", "execFFmpegBinary: ");
        }
    }

    private void showTrimProgressDialog() {

        // Builds the dialog on the UI thread, so callers on other threads can use this; each call
        // replaces the field with a new dialog.
        runOnUiThread(new Runnable() {
            public void run() {
                trimProgressDialog = new ProgressDialog(VideoTrimmerActivity.this);
                trimProgressDialog.setMessage("Please wait. ");
                trimProgressDialog.setCancelable(false);
                trimProgressDialog.show();
            }
        });
    }

    /**
     * Gets the shared FFmpeg instance once and starts loading its binary asynchronously. A failure
     * only shows a toast, and executeCommand later uses the same instance.
     */
    private void loadTrimFfmpeg() {

        try {

            if (trimFfmpeg == null) {
                Log.d("Activity_Base_Video_Tri", "fmpeg : null");
                trimFfmpeg = FFmpeg.getInstance(VideoTrimmerActivity.this);
            }

            trimFfmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    Toast.makeText(VideoTrimmerActivity.this, "Unsuport FFMPEG", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess() {
                    Log.d("Activity_Base_Video_Tri", "fmpeg : correct Loaded");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            Toast.makeText(VideoTrimmerActivity.this, "Unsuport FFMPEG", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.d("Activity_Base_Video_Tri", "EXception not supported :" + e);
        }

    }

    @Override
    public void getPosition(float startTime, float endTime, boolean b) {
        Log.e("Activity_Base_Video_Tri", "getPosition: ");
        float startS = (startTime / 1000);
        float endS = (endTime / 1000);
        // Both ends and the total are in seconds here. The exact float comparison below treats
        // only an end equal to the video's duration as a full-range selection: selecting 0 to
        // 12000 on a 12000 ms video gives startS 0.0 and endS 12.0, which equals totalDuration.
        float totalDuration = (MediaUtils.getDuration(VideoTrimmerActivity.this, Uri.parse(inputPath)) / 1000.0f);
        // The length in whole milliseconds. A selection from 2.5 s to 5.9 s gives 3400 ms.
        selectedDuration = (long) (endTime - startTime);
        String[] command;
        if (startS == 0.0f && totalDuration == endS) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(inputPath);
            int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            try {
                retriever.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
            // A full-length clip is re-encoded only when it is both over 720 wide and over 1079
            // high, scaling it down to 480 wide. Smaller full-length clips go to the speed screen
            // untouched.
            if (width > 720 && height > 1079) {
                outputPath = getExternalFilesDir(null).getPath() + "/TRIM_" + System.currentTimeMillis() + ".mp4";

                // -ss before -i seeks the input to the start, -t gives the length in seconds, and
                // scale=480:-2 keeps the aspect ratio with an even height.
                command = new String[]{"-ss", "" + startS, "-y", "-i", inputPath,
                        "-t", "" + ((endTime - startTime) / 1000),
                        "-filter:v", "scale=480:-2",
                        "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050",
                        outputPath
                };
            } else {
                // No encoding happens, so inputPath stays on disk for the speed screen to read.
                startActivity(new Intent(VideoTrimmerActivity.this, VideoSpeedActivity.class).setData(videoUri));
                finish();
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                return;
            }
        } else {
            outputPath = getExternalFilesDir(null).getPath() + "/TRIM_" + System.currentTimeMillis() + ".mp4";

            command = new String[]{"-ss", "" + startS, "-y", "-i", inputPath,
                    "-t", "" + ((endTime - startTime) / 1000),
                    "-filter:v", "scale=480:-2",
                    "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050",
                    outputPath
            };
        }
        executeCommand(command);
    }

    @Override
    public void onBackPressed() {
        // Deletes the input file before the default back handling closes the screen.
        deleteFile(inputPath);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trimmer_activity);
        instance = this;
        AdsHandler.loadAds(VideoTrimmerActivity.this);
        AdsHandler.showInterstitial(VideoTrimmerActivity.this);
        videoUri = getIntent().getData();
        trimmerView = (K4LVideoTrimmerNew) findViewById(R.id.videotrimmer);
        if (trimmerView != null) {
            trimmerView.setMaxDuration(30);
            trimmerView.setOnTrimVideoListener(this);
            trimmerView.setVideoUri(videoUri , getApplicationContext());
            trimmerView.setVideoInformationVisibility(true);
        }

        loadTrimFfmpeg();

        // Read by getPosition, by executeCommand's success callback and by onBackPressed.
        inputPath = new File(videoUri.getPath()).getPath();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The trimmer's own player is paused and resumed along with the screen.
        trimmerView.videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        trimmerView.videoView.start();
    }

    @Override
    public void onTrimStarted() {
        Log.e("Activity_Base_Video_Tri", "onTrimStarted: ");
        showTrimProgressDialog();
    }

    @Override
    public void cancelAction() {
        Log.e("Activity_Base_Video_Tri", "cancelAction: ");
        onBackPressed();
    }

    /**
     * Hands the cut file to VideoSpeedActivity as a file URI; that screen reads its path back with
     * getPath.
     */
    public void openSpeedActivity() {
        Uri uri = Uri.fromFile(new File(outputPath));
        startActivity(new Intent(VideoTrimmerActivity.this, VideoSpeedActivity.class).setData(uri));
        finish();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

}
