/*
 * Runs the home screen: record, pick a video, open saved work, rate, share, and privacy policy,
 * plus a cycling slide image and ad setup. Recording needs camera, audio and storage permissions
 * (code 23); the video lists need storage only (code 24), and onRequestPermissionsResult retries
 * the action on a grant. A recorded clip returns in onActivityResult and is handed with an FFmpeg
 * argument list to the FFmpeg instance while a blocking dialog shows. FfmpegProgressHandler then
 * updates, dismisses or fails that dialog, or opens VideoTrimmerActivity on the output, sharing
 * the path and duration fields with onActivityResult.
 */
package com.lorraria.slowmotionvideo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.slowmo.slowmotion.R;
import com.lorraria.slowmotionvideo.ads.AdsHandler;
import com.lorraria.slowmotionvideo.utils.MediaUtils;
import com.lorraria.slowmotionvideo.widget.CustomTextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Input path from the capture result; the handler later passes it to deleteFile.
     */
    private String videoPath;
    /**
     * Milliseconds as used here: divided by 1000 for FFmpeg's -t seconds and used as the
     * denominator of the progress percentage.
     */
    private long videoDuration;
    /**
     * Re-encode destination, set freshly for each capture and opened in VideoTrimmerActivity by
     * the handler.
     */
    private String outputPath;
    private final String TAG = MainActivity.class.getSimpleName();
    private CountDownTimer countDownTimer;
    private ImageView slideImage, btnShareApp, btnRate;
    private LinearLayout btnRecordVideo, btnSelectVideo, myWorkButton;
    private CustomTextView btnTextPrivacyPolicy;

    private ProgressDialog progressDialog;
    /**
     * Lets the handler check whether this activity has finished or been destroyed before touching
     * its UI.
     */
    private final WeakReference<MainActivity> weakActivity = new WeakReference<>(this);

    /**
     * URIs whose string contains "content" are resolved by reading the _data column of the first
     * query row, and any exception there yields null. Every other URI string is returned unchanged
     * as a path.
     */
    private String getPathFromUri(Uri uri) {
        if (uri.toString().contains("content")) {
            try {
                String[] proj = {"_data"};
                String picturePath;
                Cursor cursor = this.managedQuery(uri, proj, null, null, null);
                int column_index = cursor.getColumnIndex("_data");
                cursor.moveToFirst();
                picturePath = cursor.getString(column_index);
                return picturePath;
            } catch (Exception ex) {
                return null;
            }

        } else {
            return uri.toString();
        }
    }


    /**
     * execute ffmpeg binary
     */
    private void runFfmpegCommand(String[] commandArgs) {
        // The handler gets the same argument array for its log lines. An exception of the caught
        // libffmpeg type is logged, and the dialog the caller already showed is dismissed here.
        try {
            ffmpeg.execute(commandArgs, new FfmpegProgressHandler(commandArgs));
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e(TAG, "execFFmpegBinary: " + e);
            progressDialog.dismiss();
        }
    }

    /**
     * Codes must agree with hasPermissions and onRequestPermissionsResult: 23 asks for camera,
     * audio and both storage permissions, and 24 asks for storage only. Any other code requests
     * nothing.
     */
    private void requestAppPermissions(int req_code) {
        switch (req_code) {
            case 23:
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA",
                        "android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"}, req_code);
                break;

            case 24:
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"}, req_code);
                break;
        }
    }

    /**
     * Built once in onCreate and reused for every re-encode; it is not cancelable, so the user
     * cannot close it while work is running.
     */
    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait. ");
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        // Initialize Mobile ads SDK
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        // Type 1 and type 2 pick different fullscreen loaders; any other value preloads neither.
        if (AdsHandler.adConfig.getAdType() == 1) {
            AdsHandler.loadAdMobFullscreen(this);
        } else if (AdsHandler.adConfig.getAdType() == 2) {
            AdsHandler.loadFacebookFullscreen(this);
        }

        AdsHandler.loadAds(this);
        // A result of 0 shows the rating prompt at startup.
        if (AdsHandler.randomRateValue() == 0) {
            showRateDialog();
        }

        slideImage = (ImageView) findViewById(R.id.imgSlide);
        btnRecordVideo = (LinearLayout) findViewById(R.id.btnRecordVideo);
        btnSelectVideo = (LinearLayout) findViewById(R.id.btnSelectVideo);
        btnShareApp = (ImageView) findViewById(R.id.btnShareApp);
        myWorkButton = (LinearLayout) findViewById(R.id.btnMyWork);
        btnTextPrivacyPolicy = findViewById(R.id.btnPrivacyPolicy);
        btnRate = (ImageView) findViewById(R.id.btnRate);

        btnRecordVideo.setOnClickListener(this);
        btnSelectVideo.setOnClickListener(this);
        btnRate.setOnClickListener(this);
        btnShareApp.setOnClickListener(this);
        myWorkButton.setOnClickListener(this);

        // Ticks every 2 seconds across a 6-second run, and onFinish restarts the same timer.
        // onDestroy cancels it, so the slides keep cycling while the screen lasts.
        countDownTimer = new CountDownTimer(6000, 2000) {

            public void onTick(long millisUntilFinished) {

                // Called every 2 seconds to switch the slide image
                Log.e(TAG, "onTick: " + TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished));

                // The slide is chosen from whole seconds remaining after truncation. Ticks come a
                // little late, so 5, 3 or 1 changes the image; any other tick keeps the current one.
                if (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) == 1) {
                    slideImage.setImageDrawable(getResources().getDrawable(R.drawable.img1));

                } else if (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) == 3) {
                    slideImage.setImageDrawable(getResources().getDrawable(R.drawable.img2));

                } else if (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) == 5) {
                    slideImage.setImageDrawable(getResources().getDrawable(R.drawable.img3));
                }
            }

            public void onFinish() {
                countDownTimer.start();
            }
        }.start();


        initProgressDialog();

        btnTextPrivacyPolicy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, PrivacyPolicy.class);
                startActivity(intent);
            }
        });

    }

    /**
     * open the video list
     */
    private void openMyVideos() {
        Intent i = new Intent(this, MyVideoActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    /**
     * open saved works
     */
    private void openMyWorks() {
        Intent i = new Intent(this, MyWorkVideoActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    /**
     * open camera to record video
     */
    private void recordVideo() {
        progressDialog.setProgress(0);
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
        // Request code 2 ties the capture result to the branch in onActivityResult.
        startActivityForResult(intent, 2);
    }

    /**
     * Each value returned for a permission name is compared with PERMISSION_GRANTED. Code 23 needs
     * all four, code 24 only the two storage ones, and any other code returns false.
     */
    public boolean hasPermissions(int request_code) {
        int cameraResult = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.CAMERA");
        int audioResult = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.RECORD_AUDIO");
        int readResult = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE");
        int writeResult = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE");

        switch (request_code) {
            case 23:
                if (cameraResult == PackageManager.PERMISSION_GRANTED && audioResult == PackageManager.PERMISSION_GRANTED
                        && readResult == PackageManager.PERMISSION_GRANTED && writeResult == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {
                    return false;
                }
            case 24:
                if (readResult == PackageManager.PERMISSION_GRANTED && writeResult == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {
                    return false;
                }
            default:
                return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request 2 is handled; cancelled captures and other request
        // codes fall through untouched.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 2)) {
            try {
                videoPath = this.getPathFromUri(data.getData());
                try {
                    // The output is named VID_ plus the current millisecond count with .mp4,
                    // inside a Video folder under the SlowMotion directory made by
                    // createExternalDir and createDir, so each capture gets a distinct file.
                    String slowMotionPath = createExternalDir("SlowMotion");
                    String slowMotionVideoPath = createDir(slowMotionPath, "Video");
                    outputPath = slowMotionVideoPath + "/VID_" + System.currentTimeMillis() + ".mp4";

                    videoDuration = MediaUtils.getDuration(this, Uri.parse(videoPath));

                    // -ss 0 with -t set to whole seconds covers the clip, with integer division
                    // dropping the fraction (12500 ms gives 12). The video is scaled to 480 wide
                    // with the height kept proportional and even, then encoded as mpeg4, and -y
                    // overwrites an existing output.
                    String[] cmd = new String[]{"-ss", "0", "-y", "-i", videoPath, "-t", videoDuration / 1000 + "", "-filter:v", "scale=480:-2",
                            "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050", outputPath};
                    if (cmd.length != 0) {
                        // The dialog is shown before the command starts and stays up until a
                        // handler method dismisses it.
                        progressDialog.show();
                        runFfmpegCommand(cmd);

                    } else {
                        Toast.makeText(this, "null", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Video Error", Toast.LENGTH_SHORT).show();
                }

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                Toast.makeText(this, "Video Error", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnRecordVideo:
                // If the camera set is missing, only the request is made; recording starts later
                // from onRequestPermissionsResult when everything is granted.
                boolean permission_camera = hasPermissions(23);
                if (permission_camera) {
                    recordVideo();
                } else {
                    requestAppPermissions(23);
                }
                break;

            case R.id.btnSelectVideo:
                boolean permission_read = hasPermissions(24);
                if (permission_read) {
                    openMyVideos();
                } else {
                    requestAppPermissions(24);
                }
                break;

            case R.id.btnRate:
                openPlayStore();
                break;

            case R.id.btnMyWork:
                // Uses the same code 24 as Select Video.
                permission_read = hasPermissions(24);
                if (permission_read) {
                    openMyWorks();
                } else {
                    requestAppPermissions(24);
                }
                break;

            case R.id.btnShareApp:
                shareApp();
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults follow the order of the requested array: camera, audio, read, write for 23,
        // and read, write for 24. An empty array returns silently, a full grant runs the action, and
        // any denial breaks out to the Permission Denied toast.
        switch (requestCode) {
            case 23:
                if (grantResults.length > 0) {
                    boolean cameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean audioPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean readPermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    boolean writePermission = grantResults[3] == PackageManager.PERMISSION_GRANTED;

                    if (cameraPermission && audioPermission && readPermission && writePermission) {
                        recordVideo();
                        return;
                    }
                    break;
                }
                return;

            case 24:
                if (grantResults.length > 0) {
                    boolean readPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if (readPermission && writePermission) {
                        openMyVideos();
                        return;
                    }
                    break;
                }
                return;

            default:
                return;
        }

        Toast.makeText(this, "Permission Denied", Toast.LENGTH_LONG).show();
    }

    @Override
    public void openPlayStore() {
        // The market scheme is tried first; if no app handles it, the web store page for this
        // package opens instead.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    public void shareApp() {
        try {
            // The store link is appended directly after the share_text string, and any failure
            // while building or launching the chooser is only printed.
            String shareBody = this.getResources().getString(R.string.share_text);
            Intent i = new Intent();
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setAction(Intent.ACTION_SEND);
            String message = shareBody + "https://play.google.com/store/apps/details?id=" + getPackageName();
            i.putExtra(Intent.EXTRA_TEXT, message);
            i.setType("text/plain");
            startActivity(Intent.createChooser(i, "Share this via"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Passed to ffmpeg.execute for one command; its methods log, rewrite the dialog
     * message with a percentage, or end the dialog and then either open the trimmer or show a
     * failure toast.
     */
    class FfmpegProgressHandler extends ExecuteBinaryResponseHandler {

        final String[] commandArgs;

        FfmpegProgressHandler(String[] commandArgs) {
            super();
            this.commandArgs = commandArgs;
        }

        @Override
        public void onStart() {
            Log.d(TAG, "Started command : fmpeg " + commandArgs);
        }


        @Override
        public void onFinish() {
            Log.d(TAG, "Finished command : fmpeg " + commandArgs);
        }

        @Override
        public void onProgress(String message) {

            Log.e(TAG, "Progress command : fmpeg " + message);
            // Only lines containing time= change the message. The 11 characters after the last
            // time= are parsed to milliseconds and divided by videoDuration, so 5000 against 20000
            // gives 25%.
            if (message.contains("time=")) {
                double progress = 0;
                String duration = message.substring(message.lastIndexOf("time=") + 5, message.lastIndexOf("time=") + 16);
                double durationInMillis = MediaUtils.parseTime(duration);
                progress = (durationInMillis / videoDuration) * 100;
                progressDialog.setMessage("Please wait..." + (int) progress + "%             ");
            }
        }

        @Override
        public void onSuccess(String message) {
            // deleteFile runs before the activity check, so it happens even when the UI work below
            // is skipped.
            deleteFile(videoPath);
            MainActivity activity = weakActivity.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                // activity is no longer valid, don't do anything!
                return;
            }

            // The dialog is reset and dismissed only if it is still showing. The trimmer then
            // opens on a file URI for outputPath with the same slide transition as the other
            // screens.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setProgress(0);
                progressDialog.dismiss();
            }
            File file = new File(outputPath);
            Intent i = new Intent(MainActivity.this, VideoTrimmerActivity.class).setData(Uri.fromFile(file));
            startActivity(i);
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        }

        @Override
        public void onFailure(String message) {
            // Dismisses the dialog and shows the toast after the same activity check that
            // onSuccess(String) performs.
            Log.e(TAG, "Failure command : fmpeg " + message);
            MainActivity activity = weakActivity.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            progressDialog.dismiss();
            Toast.makeText(MainActivity.this, "Failed to save Video", Toast.LENGTH_SHORT).show();
        }
    }


}
