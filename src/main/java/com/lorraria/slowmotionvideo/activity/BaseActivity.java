/*
 * Base activity that the app's screens extend, giving them shared setup and helpers. In onCreate
 * it makes the window fullscreen, creates the preferences, gets the FFmpeg instance and asks it to
 * load its binary in the background. Subclasses then use helpers to create directories on external
 * storage, delete files on disk and their MediaStore rows, clear the external files dir, show a
 * rate dialog and open the store page. showProgressDialog must run before progressText is used,
 * because that field is filled only when the dialog's layout is inflated.
 */
package com.lorraria.slowmotionvideo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.slowmo.slowmotion.R;
import com.lorraria.slowmotionvideo.util.AppPreferences;
import com.lorraria.slowmotionvideo.widget.CustomTextView;
import com.victor.loading.rotate.RotateLoading;

import java.io.File;

public class BaseActivity extends AppCompatActivity {
    public AppPreferences preferences;
    /**
     * Set in onCreate; loadFfmpeg fetches it again only if it is still null.
     */
    public FFmpeg ffmpeg;
    /**
     * Replaced by each showProgressDialog call; null until the first one, which
     * dismissProgressDialog handles.
     */
    public AlertDialog progressDialog;
    /**
     * Text view inside the current progress dialog that subclasses update; it points at the latest
     * dialog's view.
     */
    public CustomTextView progressText;

    /**
     * loadBinary returns at once and reports through the handler, whose callbacks only log, so no
     * field records whether the binary is ready.
     */
    private void loadFfmpeg() {
        try {
            if (this.ffmpeg == null) {
                this.ffmpeg = FFmpeg.getInstance(this);
            }
            this.ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onFailure() {
                    Log.e("BaseActivity", "onFailure: ");
                }

                @Override
                public void onSuccess() {
                    Log.d("BaseActivity", "fmpeg : correct Loaded");
                }
            });
        } catch (FFmpegNotSupportedException e) {

            e.printStackTrace();
        } catch (Exception e) {
            Log.d("BaseActivity", "EXception no controlada : " + e);
        }
    }

    /**
     * Joins the external storage root and name with "/", e.g. name "Videos" gives "<root>/Videos";
     * mkdirs creates any missing parents, and the path is returned whether or not creation
     * succeeded.
     */
    public String createExternalDir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    /**
     * Same as createExternalDir but under the given parent, e.g. ("/a", "b") gives "/a/b".
     */
    public String createDir(String parent, String name) {
        File dir = new File(parent + "/" + name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    /**
     * Finds the MediaStore video row whose _data column equals the file's absolute path, takes the
     * first match's _id and deletes the content URI with that id appended. With no match nothing
     * is deleted, and any exception is only logged.
     */
    public void deleteVideoFromMediaStore(Context context, File file) {
        try {
            String absolutePath = file.getAbsolutePath();
            Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                // The cursor is closed before the delete here and in the else branch, so it is
                // closed on both paths where it is non-null.
                cursor.close();
                context.getContentResolver().delete(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id), null, null);
            } else if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e("BaseActivity", "deleteVideoContentUri: " + e);
        }
    }

    /**
     * Overrides Context.deleteFile but takes a full path rather than a private file name. Returns
     * true only if the file is absent afterwards, so a path that never existed also gives true; an
     * empty path gives false, and a null path throws inside the try and also ends as false.
     */
    @Override
    public boolean deleteFile(String path) {
        try {
            if (path.equals("")) {
                Log.e("BaseActivity", "deleteFile: null path but valid");
                return false;
            }
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            Log.e("BaseActivity", "deleteFile: " + path);
            return !file.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void showProgressDialog() {
        // The layout is inflated with no parent because the dialog supplies its own window via
        // setView.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.progress_dialog, null);
        this.progressDialog = new AlertDialog.Builder(this).setView(view).create();
        // A transparent window background leaves only the inflated layout visible.
        this.progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Not cancelable, so back presses and outside touches cannot close it; only
        // dismissProgressDialog does.
        this.progressDialog.setCancelable(false);
        RotateLoading rotateLoading = (RotateLoading) view.findViewById(R.id.rotateloading);
        this.progressText = (CustomTextView) view.findViewById(R.id.progress);
        rotateLoading.start();
        try {
            // Errors from show are printed rather than passed up, so callers carry on even if the
            // dialog never appears.
            this.progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissProgressDialog() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The flags are set before super.onCreate so the window is already fullscreen when the
        // base class sets it up.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        this.preferences = new AppPreferences(getApplicationContext());
        // Getting the instance here means loadFfmpeg's null check normally skips the second
        // lookup.
        this.ffmpeg = FFmpeg.getInstance(this);
        loadFfmpeg();
    }

    // Removes the files in the app's external files dir, keeping the mute audio track.
    public void deleteTempFiles() {
        File dir = getExternalFilesDir(null);
        // Only direct children are visited; delete on a non-empty subdirectory does nothing, so
        // its content stays.
        for (File file : dir.listFiles()) {
            if (file.exists()) {
                if (file.getName().equals("muteAudio.m4a")) {
                    Log.e("BaseActivity", "no delete: ");
                } else {
                    file.delete();
                }
            }
        }
    }

    /**
     * Both buttons dismiss the dialog, and Rate opens the store page first; touching outside also
     * cancels it.
     */
    public void showRateDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_dialog);
        dialog.findViewById(R.id.btnRate).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openPlayStore();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btnNothanks).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public void openPlayStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the store open as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
        // Restricting the intent to the store app's package keeps the URL from opening in a
        // browser.
        intent.setPackage("com.android.vending");
        startActivity(intent);
    }
}
