package com.lorraria.slowmotionvideo.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's folders: temp copies live in its external files folder, saved videos in
 * SlowMotion/SavedVideos under external storage.
 */
public class StorageUtils {

    /**
     * The folder for temp copies, which BaseActivity.deleteTempFiles empties.
     */
    public static File getStorageDir(Context context) {
        return context.getExternalFilesDir(null);
    }

    /**
     * The saved-videos folder that the share screen writes and My Work lists; created when missing.
     */
    public static File getVideoDirectory(Context context) {
        File dir = new File(Environment.getExternalStorageDirectory(), "SlowMotion/SavedVideos");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static void deleteFile(String path) {
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
