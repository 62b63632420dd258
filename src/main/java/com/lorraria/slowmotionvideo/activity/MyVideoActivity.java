/*
 * Shows a three-column grid of the device's mp4 videos and, when one is tapped, copies it to
 * temp.mp4 in the app storage directory and opens VideoTrimmerActivity on that copy. onCreate
 * looks up the close button, then bindViews wires the views and the copy dialog, then loadVideos
 * attaches the adapter and starts LoadVideosTask. That task fills the shared videos list in the
 * background and gives it to the adapter in onPostExecute. CopyVideoTask uses copyProgressDialog,
 * which the click handler shows and the task dismisses whether the copy succeeds or throws.
 */
package com.lorraria.slowmotionvideo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.slowmo.slowmotion.R;
import com.lorraria.slowmotionvideo.Model.VideoSetModel;
import com.lorraria.slowmotionvideo.adapter.VideoAdapter;
import com.lorraria.slowmotionvideo.ads.AdsHandler;
import com.lorraria.slowmotionvideo.utils.StorageUtils;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class MyVideoActivity  extends BaseActivity
{

    private RecyclerView recyclerView;
    private VideoAdapter adapter;
    /**
     * Filled by LoadVideosTask off the UI thread and handed to the adapter only once the task
     * ends; nothing here clears it, so entries are only ever appended.
     */
    private ArrayList<VideoSetModel> videos = new ArrayList<>();


    private ProgressDialog copyProgressDialog;
    private ImageView closeButton;

    /**
     * Needs closeButton to be set already, because it attaches the listener to that field;
     * onCreate does the lookup just before calling this.
     */
    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Used only around the copy step; setCancelable(false) stops a back press from dismissing
        // it while the copy is still running.
        copyProgressDialog = new ProgressDialog(this);
        copyProgressDialog.setMessage("Please wait...");
        copyProgressDialog.setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.video_activity);
        AdsHandler.loadAds(this);
        AdsHandler.showInterstitial(this);
        // Has to come before bindViews, which would otherwise call setOnClickListener on a null
        // field.
        closeButton = (ImageView) findViewById(R.id.close_btn_images);
        bindViews();
        loadVideos();
    }

    private void loadVideos() {

        adapter = new VideoAdapter(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(new VideoAdapter.OnVideoClickListener() {
            @Override
            public void onVideoClick(VideoSetModel model) {
                // Shown on the UI thread before the task starts, so the user can't tap another
                // video while a copy is in progress.
                copyProgressDialog.show();
                new CopyVideoTask(model.getDATA()).execute();
            }
        });

        // The empty string argument is never read by doInBackground.
        new LoadVideosTask().execute("");
    }

    // Copies the selected video to a temporary file and opens it in the trimmer
    private class CopyVideoTask extends AsyncTask<Void, String, Void> {
        /**
         * File system path taken from the model's DATA value, which is the media store DATA
         * column.
         */
        private String videoPath;
        public CopyVideoTask(String input) {
            this.videoPath = input;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                File path = StorageUtils.getStorageDir(MyVideoActivity.this);
                // Every tap reuses the one temp.mp4, so the previous copy is removed before the
                // new one is written.
                File temp_path = new File(path.getPath() + "/temp.mp4");
                if (temp_path.exists()) {
                    temp_path.delete();
                }
                InputStream in = new FileInputStream(videoPath);
                OutputStream out = new FileOutputStream(temp_path.getPath());

                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // Copies in 1 KB chunks until read returns -1 at end of stream; a 2,500-byte
                // video, for example, is written as 1024, 1024 and 452 bytes.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
                copyProgressDialog.dismiss();
                // The trimmer gets a file URI for the copy rather than for the gallery file, so it
                // works on the duplicate.
                Uri uri = Uri.fromFile(new File(temp_path.getPath()));
                startActivity(new Intent(MyVideoActivity.this, VideoTrimmerActivity.class).setData(uri));
            } catch (Exception e) {
                e.printStackTrace();
                copyProgressDialog.dismiss();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... strings) {
            super.onProgressUpdate(strings);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    // Collects the existing mp4 videos from the media store, newest first
    private class LoadVideosTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... strings) {
            File path = getExternalFilesDir(null);
            File temp_path = new File(path.getPath() + "/defaultVideo.mp4");
            if (temp_path.exists()) {
                temp_path.mkdirs();
            }

            // The order matters because the VideoSetModel constructor below reads columns 0 to 3
            // by position (ID, DATA, DISPLAY_NAME, SIZE), while DURATION is looked up by name.
            String[] projection = {
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DURATION
            };

            // Sorting on DATE_ADDED descending puts the newest videos first in the grid.
            Cursor cur = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
            try {
                while (cur.moveToNext()) {
                    String dataPath = cur.getString(cur.getColumnIndex(MediaStore.Video.Media.DATA));
                    Uri uri = Uri.parse(dataPath);
                    long duration = cur.getLong(cur.getColumnIndex(MediaStore.Video.Media.DURATION));
                    File file = new File(uri.getPath());
                    // Rows whose file is no longer on disk or whose duration is 0 are logged and
                    // skipped.
                    if (file.exists() && duration > 0) {
                        String type = FilenameUtils.getExtension(file.getAbsolutePath());
                        try{
                            // Only the exact extensions mp4 and MP4 pass; Mp4, mov or mkv files
                            // are left out.
                            if (type.equals("mp4") || type.equals("MP4")) {
                                VideoSetModel video = new VideoSetModel(cur.getString(0), cur.getString(1), cur.getString(2), cur.getLong(3));
                                videos.add(video);
                            }
                        } catch (Exception e){
                            Log.e("MainActivity", "Exception run: "+e);
                        }

                    } else {
                        Log.e("MainActivity", "doInBackground: file not exist or duration 0");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialog();
            } finally {
                if (cur != null && !cur.isClosed()) {
                    cur.close();
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the UI thread after the scan, so the adapter gets the whole list at once.
            adapter.setVideos(videos);
            dismissProgressDialog();
        }
    }

}
