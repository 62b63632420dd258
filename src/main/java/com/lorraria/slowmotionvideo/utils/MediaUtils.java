package com.lorraria.slowmotionvideo.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

/**
 * Reads a clip's length and turns ffmpeg's progress times into milliseconds.
 */
public class MediaUtils {

    /**
     * Length of the video in milliseconds, or 0 when it cannot be read. A Uri without a scheme or
     * with the file scheme is read as a plain path.
     */
    public static long getDuration(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                retriever.setDataSource(uri.getPath());
            } else {
                retriever.setDataSource(context, uri);
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            Log.e("MediaUtils", "getDuration: " + e);
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Converts ffmpeg's "HH:MM:SS.cc" to milliseconds; 0 when the text is not such a time.
     */
    public static long parseTime(String time) {
        try {
            String[] parts = time.trim().split(":");
            long hours = Long.parseLong(parts[0]);
            long minutes = Long.parseLong(parts[1]);
            double seconds = Double.parseDouble(parts[2]);
            return Math.round(((hours * 60 + minutes) * 60 + seconds) * 1000);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
