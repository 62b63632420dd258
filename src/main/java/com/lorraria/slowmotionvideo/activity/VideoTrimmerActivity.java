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

    private FFmpeg ffmpeg2;
    private long selectedDuration;
    private ProgressDialog progressDialog5;
    private Uri videoUri;
    private String inputPath, outputPath;
    public static K4LVideoTrimmerNew trimmerView;


    public static VideoTrimmerActivity instance;

    /**
     * Assumes onTrimStarted has already created progressDialog5; every callback below uses it.
     */
    private void executeCommand(String[] complexCommand) {
        try {

            ffmpeg2.execute(complexCommand, new ExecuteBinaryResponseHandler() {

                @Override
                public void onSuccess(String message) {
                    Log.e("Activity_Base_Video_Tri", "onSuccess: " + message);

                    // The untrimmed source is removed once the trimmed copy exists. Only
                    // outputPath goes on to the speed screen.
                    StorageUtils.deleteFile(inputPath);

                    progressDialog5.dismiss();
                    openSpeedActivity();
                }

                @Override
                public void onProgress(String message) {
                    Log.e("Activity_Base_Video_Tri", "onProgress: " + message);
                    if (message.contains("time=")) {
                        // 50/100

                        if ((int) ((MediaUtils.parseTime((message.substring(message.lastIndexOf("time=") + 5, message.lastIndexOf("time=") + 16))) / (double) selectedDuration) * 100.0) >= 100) {
                            progressDialog5.setMessage("Please wait...100%");
                        } else {
                            progressDialog5.setMessage("Please wait..." + (int) ((MediaUtils.parseTime((message.substring(message.lastIndexOf("time=") + 5, message.lastIndexOf("time=") + 16))) / (double) selectedDuration) * 100.0) + "%             ");
                        }
                    }

                }

                @Override
                public void onFailure(String message) {
                    Log.e("Activity_Base_Video_Tri", "onFailure: " + message);
                    progressDialog5.dismiss();
                }
            });

        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e("Activity_Base_Video_Tri", "execFFmpegBinary: ");
        }
    }

    /**
     * The dialog is created on the UI thread because the trim callback that calls this may arrive
     * from elsewhere.
     */
    private void showProgressDialog2() {

        runOnUiThread(new Runnable() {
            public void run() {
                progressDialog5 = new ProgressDialog(VideoTrimmerActivity.this);
                progressDialog5.setMessage("Please wait. ");
                progressDialog5.setCancelable(false);
                progressDialog5.show();
            }
        });
    }

    private void loadFfmpeg2() {

        try {

            // FFmpeg.getInstance is requested only once per activity. loadBinary must succeed
            // before execute can run anything.
            if (ffmpeg2 == null) {
                Log.d("Activity_Base_Video_Tri", "fmpeg : null");
                ffmpeg2 = FFmpeg.getInstance(VideoTrimmerActivity.this);
            }

            ffmpeg2.loadBinary(new LoadBinaryResponseHandler() {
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
        // Trimmer positions arrive in milliseconds and are converted to seconds for ffmpeg's -ss
        // and -t.
        float startS = (startTime / 1000);
        float endS = (endTime / 1000);
        float totalDuration = (MediaUtils.getDuration(VideoTrimmerActivity.this, Uri.parse(inputPath)) / 1000.0f);
        // The length in whole milliseconds. A selection from 2.5 s to 5.9 s gives 3400 ms.
        selectedDuration = (long) (endTime - startTime);
        String[] command2;
        // The whole clip is selected. It is re-encoded only when it is larger than 720 wide and
        // 1079 high. Anything smaller is handed over unchanged.
        if (startS == 0.0f && totalDuration == endS) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(inputPath);
            // Keys 19 and 18 are MediaMetadataRetriever's video height and width.
            int height = Integer.parseInt(retriever.extractMetadata(19));
            int width = Integer.parseInt(retriever.extractMetadata(18));
            try {
                retriever.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
            if (width > 720 && height > 1079) {
                outputPath = getExternalFilesDir(null).getPath() + "/TRIM_" + System.currentTimeMillis() + ".mp4";

                // Placing -ss before -i seeks in the input. scale=480:-2 sets the width to 480 and
                // keeps the aspect ratio with an even height.
                command2 = new String[]{"-ss", "" + startS, "-y", "-i", inputPath,
                        "-t", "" + ((endTime - startTime) / 1000),
                        "-filter:v", "scale=480:-2",
                        "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050",
                        outputPath
                };
            } else {
                startActivity(new Intent(VideoTrimmerActivity.this, VideoSpeedActivity.class).setData(videoUri));
                finish();
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                return;
            }
        } else {
            outputPath = getExternalFilesDir(null).getPath() + "/TRIM_" + System.currentTimeMillis() + ".mp4";

            command2 = new String[]{"-ss", "" + startS, "-y", "-i", inputPath,
                    "-t", "" + ((endTime - startTime) / 1000),
                    "-filter:v", "scale=480:-2",
                    "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050",
                    outputPath
            };
        }
        executeCommand(command2);
    }

    @Override
    public void onBackPressed() {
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
            // Caps the selectable trim length at 30.
            trimmerView.setMaxDuration(30);
            trimmerView.setOnTrimVideoListener(this);
            trimmerView.setVideoUri(videoUri , getApplicationContext());
            trimmerView.setVideoInformationVisibility(true);
        }

        loadFfmpeg2();

        // The Uri path is used as a plain file path for ffmpeg, for duration lookup and for
        // deletion.
        inputPath = new File(videoUri.getPath()).getPath();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // trimmerView is static and set in onCreate. It is assumed non-null here, although
        // onCreate checks it.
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
        showProgressDialog2();
    }

    @Override
    public void cancelAction() {
        Log.e("Activity_Base_Video_Tri", "cancelAction: ");
        onBackPressed();
    }

    /**
     * Hands the trimmed file to the speed screen as a file Uri. outputPath must already be set by
     * getPosition.
     */
    public void openSpeedActivity() {
        Uri uri = Uri.fromFile(new File(outputPath));
        startActivity(new Intent(VideoTrimmerActivity.this, VideoSpeedActivity.class).setData(uri));
        finish();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

}
