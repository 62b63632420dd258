/*
 * Builds a UriSource for a Uri on an AsyncTask's background thread and hands the outcome to a
 * VideoLoadListener on the main thread: onLoaded with the source, or onError with the exception
 * that building it threw.
 */
package com.lorraria.slowmotionvideo.utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import net.protyposis.android.mediaplayer.MediaSource;
import net.protyposis.android.mediaplayer.UriSource;

/**
 * Makes the speed preview's MediaSource off the main thread and hands it back on the main thread.
 */
public class VideoLoader {

    public interface VideoLoadListener {
        void onLoaded(MediaSource mediaSource);

        void onError(Exception e);
    }

    public static void loadVideo(final Context context, final Uri uri, final VideoLoadListener listener) {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    return new UriSource(context, uri);
                } catch (Exception e) {
                    // The exception is returned as the task's result rather than rethrown, so
                    // onPostExecute can tell the two outcomes apart by type alone.
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof MediaSource) {
                    listener.onLoaded((MediaSource) result);
                } else {
                    listener.onError((Exception) result);
                }
            }
        }.execute();
    }
}
