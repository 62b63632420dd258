/*
 * Previews a video at a chosen speed and, on save, re-encodes it at that speed with FFmpeg before
 * handing the result to VideoShareActivity. The video comes from the launching intent's data URI,
 * and onResume starts playback through playVideo, which loads a MediaSource once and reuses it on
 * every later call. Sliding the RangeSeekbar picks one of five speed steps. Each step sets the
 * preview speed and speedIndex, and every step except the normal one also builds an FFmpeg
 * argument array aimed at a fresh outputPath. Saving at the normal step forwards the unchanged
 * input file; any other step runs that array through executeCommand, whose callbacks report
 * progress, delete the input and open the share screen.
 */
package com.lorraria.slowmotionvideo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.slowmo.slowmotion.R;
import com.lorraria.slowmotionvideo.ads.AdsHandler;
import com.lorraria.slowmotionvideo.utils.MediaUtils;
import com.lorraria.slowmotionvideo.utils.VideoLoader;
import com.lorraria.slowmotionvideo.view.RangeSeekbar;

import java.io.File;

import net.protyposis.android.mediaplayer.MediaPlayer;
import net.protyposis.android.mediaplayer.MediaSource;
import net.protyposis.android.mediaplayer.VideoView;

public class VideoSpeedActivity extends BaseActivity implements View.OnClickListener {

    private VideoView videoView;
    private ProgressBar progressBar;
    private ImageView backButton;
    private ImageView saveButton;
    /**
     * Preview speed, applied by playVideo's load callback, so the chosen step survives the restart
     * that follows each completed playback.
     */
    private float playbackSpeed;
    /**
     * Offset passed to seekTo on every load; onCreate sets it to 0 and only state restore changes
     * it afterwards.
     */
    private int position;
    private boolean playing;
    /**
     * duration is the source length from MediaUtils.getDuration; scaledDuration is the expected
     * output length for the current step, recomputed on each progress message.
     */
    private long duration , scaledDuration;
    /**
     * Cached after the first load so that repeated playVideo calls skip VideoLoader.
     */
    private MediaSource mediaSource;
    private Uri videoUri;
    private String videoPath , outputPath;
    private ProgressDialog speedProgressDialog;
    RangeSeekbar rangeSeekbar;
    /**
     * onSlide replaces this for steps 0, 1, 3 and 4. Step 2 leaves the previous array in place,
     * because onClick never runs a command at that step.
     */
    String[] speedCommand = {"null"};
    private String speedFilter = "null";
    private int speedIndex = 2; //0-4x slow, 1-2x Slow, 2-Normal, 3-Fast, 4-super Fast
    public static VideoSpeedActivity instance;
    private String tempPath = "";

    /**
     * Runs the argument array asynchronously on the ffmpeg instance. If another command is still
     * running, the library throws and this call only logs it, so nothing is encoded.
     */
    private void executeCommand(final String[] commands) {

        try {
            ffmpeg.execute(commands, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    Log.d("VideoSpeedActivity", "Started command : fmpeg " + commands);
                    speedProgressDialog.setMessage(getResources().getString(R.string.loader_message));
                    speedProgressDialog.show();
                }

                @Override
                public void onSuccess(String message) {
                    Log.e("VideoSpeedActivity", "SUCCESS with output : " + message);
                    // The input and temporary files are deleted only after encoding succeeds, so a
                    // failed run leaves the source on disk.
                    deleteFile(tempPath);
                    deleteFile(videoPath);

                    if (speedProgressDialog != null && speedProgressDialog.isShowing()) {
                        speedProgressDialog.dismiss();
                    }

                    // Passes the encoded file to the share screen; finish removes this screen from
                    // the back stack.
                    Intent intent = new Intent(VideoSpeedActivity.this, VideoShareActivity.class);
                    intent.putExtra("VideoPath", outputPath);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.slide_from_right , R.anim.slide_to_left);
                }

                @Override
                public void onFinish() {
                    Log.d("VideoSpeedActivity", "Finished command : fmpeg " + commands);
                    // onFinish runs after success and after failure alike, so the dialog is
                    // dismissed here and not in onFailure.
                    speedProgressDialog.dismiss();
                }

                @Override
                public void onProgress(String message) {
                    Log.e("VideoSpeedActivity", "progress : " + message);
                    // FFmpeg reports its position as time=HH:MM:SS.xx; the 11 characters after the
                    // last "time=" are parsed and divided by the expected output length. Each step
                    // scales duration by its setpts factor: at step 0 a duration of 10000 becomes
                    // 40000, so a parsed time of 20000 shows 50%. This relies on parseTime and
                    // getDuration using the same unit. Step 2 has no branch because no command
                    // runs at that step.
                    if (message.contains("time=")) {
                        if (speedIndex == 0){
                            scaledDuration = duration * 4;
                            speedProgressDialog.setMessage(getResources().getString(R.string.loader_message) + (int) ((MediaUtils.parseTime((message.substring(message.lastIndexOf("time=") + 5, message.lastIndexOf("time=") + 16))) / (double) scaledDuration) * 100.0) + "%");
                        }
                        else if (speedIndex == 1){
                            scaledDuration = duration * 2;
                            speedProgressDialog.setMessage(getResources().getString(R.string.loader_message) + (int) ((MediaUtils.parseTime((message.substring(message.lastIndexOf("time=") + 5, message.lastIndexOf("time=") + 16))) / (double) scaledDuration) * 100.0) + "%");
                        }
                        else if (speedIndex == 3){
                            scaledDuration = duration / 2;
                            speedProgressDialog.setMessage(getResources().getString(R.string.loader_message) + (int) ((MediaUtils.parseTime((message.substring(message.lastIndexOf("time=") + 5, message.lastIndexOf("time=") + 16))) / (double) scaledDuration) * 100.0) + "%");
                        }
                        else if (speedIndex == 4){
                            scaledDuration = duration / 4;
                            speedProgressDialog.setMessage(getResources().getString(R.string.loader_message) + (int) ((MediaUtils.parseTime((message.substring(message.lastIndexOf("time=") + 5, message.lastIndexOf("time=") + 16))) / (double) scaledDuration) * 100.0) + "%");
                        }
                    }
                }

                @Override
                public void onFailure(String message) {

                    Log.e("VideoSpeedActivity", "FAILED with output : " + message);
                    // Only a toast: onFinish still dismisses the dialog, and the activity stays
                    // open with the input file kept.
                    Toast.makeText(VideoSpeedActivity.this, "Failed to save Video", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e("VideoSpeedActivity", "execFFmpegBinary: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Re-registers every player listener and then attaches the media. It is called from onResume
     * and again from the completion listener, so the listeners are set anew on each call.
     */
    private void playVideo(){
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBar.setVisibility(View.GONE);
                try{
                    mp.start();
                }
                catch (Exception e){
                    Log.e("VideoSpeedActivity", "onPrepared: " + e);
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                progressBar.setVisibility(View.GONE);
                // Returning true reports the error as handled; only the spinner is hidden, and
                // playback stays stopped.
                return true;
            }
        });
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                String whatString = "";
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        whatString = "MEDIA_INFO_BUFFERING_START";
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        whatString = "MEDIA_INFO_BUFFERING_END";
                        break;
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        whatString = "MEDIA_INFO_VIDEO_RENDERING_START";
                        break;
                    case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                        whatString = "MEDIA_INFO_VIDEO_TRACK_LAGGING";
                        break;
                }
                Log.d("VideoSpeedActivity", "onInfo " + whatString);
                return false;
            }
        });
        videoView.setOnSeekListener(new MediaPlayer.OnSeekListener() {
            @Override
            public void onSeek(MediaPlayer mp) {
                Log.d("VideoSpeedActivity", "onSeek");
                // The spinner shows from the start of a seek until onSeekComplete hides it.
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        videoView.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                Log.d("VideoSpeedActivity", "onSeekComplete");
                progressBar.setVisibility(View.GONE);
            }
        });
        videoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                Log.d("VideoSpeedActivity", "onBufferingUpdate " + percent + "%");
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {


                Log.e("VideoSpeedActivity", "onCompletion: on video complate " );
                // Loops the preview: playVideo reuses the cached source, seeks back to position
                // and reapplies playbackSpeed.
                if (!videoView.isPlaying()) playVideo();
            }
        });

        VideoLoader.VideoLoadListener videoLoadListener = new VideoLoader.VideoLoadListener() {
            @Override
            public void onLoaded(MediaSource mediaSource) {
                VideoSpeedActivity.this.mediaSource = mediaSource;

                videoView.setVideoSource(mediaSource);
                videoView.seekTo(position);
                videoView.setPlaybackSpeed(playbackSpeed);
                videoView.start();

            }

            @Override
            public void onError(Exception e) {
                Log.e("VideoSpeedActivity", "error loading video", e);
            }
        };

        // Only the first call loads asynchronously through VideoLoader; later calls hand the
        // cached source straight to the same listener.
        if (mediaSource == null) {
            VideoLoader.loadVideo(this, videoUri, videoLoadListener);
        } else {
            videoLoadListener.onLoaded(mediaSource);
        }
    }


    @Override
    public void onBackPressed() {
        // Leaving without saving discards the input: its MediaStore entry and its file are both
        // removed before the screen closes with the reverse slide.
        deleteVideoFromMediaStore(getApplicationContext(), new File(videoUri.getPath()));
        deleteFile(videoPath);
        finish();
        overridePendingTransition(R.anim.slide_from_left , R.anim.slide_to_right);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack: {
                onBackPressed();
                break;
            }

            case R.id.btnSave: {
                // Pauses first so the preview does not keep running under the share screen or the
                // progress dialog.
                if (videoView != null) videoView.pause();

                if (speedIndex == 2){ //as the video is already normal speed
                    if (videoPath != null){
                        Intent intent = new Intent(VideoSpeedActivity.this, VideoShareActivity.class);
                        intent.putExtra("VideoPath", videoPath);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.slide_from_right , R.anim.slide_to_left);
                    }
                    else Log.e("VideoSpeedActivity", "onClick: null videopath or video uri");

                }
                else {

                    try {
                        // At any other step, onSlide has already built the array; executeCommand
                        // shows the dialog and takes over from here.
                        if (speedCommand.length != 0){
                            executeCommand(speedCommand);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                break;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speed_activity);
        instance = this;
        AdsHandler.loadAds(VideoSpeedActivity.this);
        AdsHandler.showInterstitial(VideoSpeedActivity.this);


        backButton = (ImageView) findViewById(R.id.btnBack);
        saveButton = (ImageView) findViewById(R.id.btnSave);
        saveButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        videoView = (VideoView) findViewById(R.id.vv);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);





        // The data URI must be present, because videoPath and duration are derived from it just
        // below.
        videoUri = getIntent().getData();


        // Defaults for a fresh start. On recreation, onRestoreInstanceState runs after onCreate
        // and overwrites them before onResume starts playback.
        position = 0;
        playbackSpeed = 1.0f;
        playing = false;

        videoPath = new File(videoUri.getPath()).getPath();
        duration = MediaUtils.getDuration(VideoSpeedActivity.this, videoUri);
        rangeSeekbar =  findViewById(R.id.rangeseekbar);

        rangeSeekbar.setOnSlideListener(new RangeSeekbar.OnSlideListener() {
            @Override
            public void onSlide(int index) {
                try {
                    // Creates a new timestamped name on every slide, so the command built below
                    // always writes to the same path that onSuccess later forwards. No file exists
                    // until a command actually runs.
                    outputPath = getExternalFilesDir(null).getPath() + "/SPEED_" + System.currentTimeMillis() + ".mp4";

                    // Each step pairs a preview speed with a re-encode. setpts multiplies the
                    // video timestamps and chained atempo filters scale the audio tempo: step 0
                    // stretches video by 4.0 and halves the tempo twice, while step 4 shrinks
                    // video to 0.25 and doubles the tempo twice.
                    if (index == 0) {
                        speedIndex = index;
                        videoView.setPlaybackSpeed(0.5f);
                        playbackSpeed = 0.5f;

                        // -y overwrites any existing output, and the video is re-encoded at 25 fps
                        // with a fixed 5000k bitrate. -vcodec and -c:v both name the video codec,
                        // and FFmpeg applies the one given last, libx264.
                        speedCommand = new String[]{"-y", "-i", videoPath, "-strict", "experimental",
                                "-filter_complex", "[0:v]setpts=4.0*PTS[v];[0:a]atempo=0.5,atempo=0.5[a]",
                                "-map", "[v]", "-map", "[a]",
                                "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k",
                                "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050","-c:v", "libx264", "-preset", "superfast",
                                outputPath
                        };
                    } else if (index == 1) {
                        speedIndex = index;
                        videoView.setPlaybackSpeed(0.75f);
                        playbackSpeed = 0.75f;

                        speedCommand = new String[]{"-y", "-i", videoPath, "-strict", "experimental",
                                "-filter_complex", "[0:v]setpts=2.0*PTS[v];[0:a]atempo=0.5[a]",
                                "-map", "[v]", "-map", "[a]",
                                "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k",
                                "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050","-c:v", "libx264", "-preset", "superfast",
                                outputPath
                        };
                    } else if (index == 2) {
                        speedIndex = index;
                        videoView.setPlaybackSpeed(1.0f);
                        playbackSpeed = 1.0f;
                        speedFilter = "null";

                        // Normal speed needs no encoding, so no command is built; onClick forwards
                        // the input file unchanged.
                        return;

                    } else if (index == 3) {
                        speedIndex = index;
                        videoView.setPlaybackSpeed(1.5f);
                        playbackSpeed = 1.5f;

                        speedCommand = new String[]{"-y", "-i", videoPath, "-strict", "experimental",
                                "-filter_complex", "[0:v]setpts=0.5*PTS[v];[0:a]atempo=2.0[a]",
                                "-map", "[v]", "-map", "[a]",
                                "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k",
                                "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050","-c:v", "libx264", "-preset", "superfast",
                                outputPath
                        };
                    } else if (index == 4) {
                        speedIndex = index;
                        videoView.setPlaybackSpeed(2.0f);
                        playbackSpeed = 2.0f;

                        speedCommand = new String[]{"-y", "-i", videoPath, "-strict", "experimental",
                                "-filter_complex", "[0:v]setpts=0.25*PTS[v];[0:a]atempo=2.0,atempo=2.0[a]",
                                "-map", "[v]", "-map", "[a]",
                                "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k",
                                "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050","-c:v", "libx264", "-preset", "superfast",
                                outputPath
                        };
                    }

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        });

        // Created once here and reused by every executeCommand run. It is not cancelable, so the
        // user cannot dismiss it while FFmpeg writes the file.
        speedProgressDialog = new ProgressDialog(this);
        speedProgressDialog.setMessage(getResources().getString(R.string.loader_message));
        speedProgressDialog.setCancelable(false);
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            // onResume restarts the preview through playVideo once the player is no longer
            // playing.
            videoView.pause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the playback state is saved. speedIndex and speedCommand are not, so after
        // recreation the save action starts again from the normal step.
        outState.putParcelable("uri", videoUri);
        outState.putInt("position", position);
        outState.putFloat("playbackSpeed", playbackSpeed);
        outState.putBoolean("playing", playing);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        videoUri = savedInstanceState.getParcelable("uri");
        position = savedInstanceState.getInt("position");
        playbackSpeed = savedInstanceState.getFloat("playbackSpeed");
        playing = savedInstanceState.getBoolean("playing");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts playback on first show and after returning from the background; if the player is
        // still playing, nothing is reloaded.
        if (!videoView.isPlaying()) playVideo();
    }
}
