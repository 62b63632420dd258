/*
 * Stand-in for MediaPlayer-Extended (net.protyposis.android.mediaplayer), which no registry here
 * serves: a plain player that keeps its source, speed and playing state and decodes nothing.
 */
package net.protyposis.android.mediaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Reports onPrepared for each new source, on the main thread, with the player that plays it. */
public class VideoView extends View {
    private MediaSource source;
    private MediaPlayer player;
    private float playbackSpeed = 1.0f;
    private MediaPlayer.OnPreparedListener onPreparedListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoSource(MediaSource source) {
        this.source = source;
        final MediaPlayer newPlayer = new MediaPlayer();
        player = newPlayer;
        // Prepared comes on a later main-loop pass with nothing decoded, and is dropped if a newer
        // source has replaced this player.
        post(new Runnable() {
            @Override
            public void run() {
                if (onPreparedListener != null && player == newPlayer) {
                    onPreparedListener.onPrepared(newPlayer);
                }
            }
        });
    }

    public MediaSource getVideoSource() {
        return source;
    }

    public void setPlaybackSpeed(float speed) {
        this.playbackSpeed = speed;
    }

    public float getPlaybackSpeed() {
        return playbackSpeed;
    }

    /**
     * Does nothing here, unlike the library's seek.
     */
    public void seekTo(int msec) {
    }

    public void start() {
        if (player != null) {
            player.start();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        this.onPreparedListener = l;
    }

    /**
     * These setters drop their listener, so error, info, seek, buffering and completion callbacks
     * never come.
     */
    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
    }

    public void setOnSeekListener(MediaPlayer.OnSeekListener l) {
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
    }
}
