/*
 * Lists the entries of the app's output directory in a BaseAdapter, with each row showing a
 * thumbnail, an open action and a delete action. Rows come only from the array passed to
 * setFiles(). loadVideoFiles() reads that directory from disk, and the delete flow passes its
 * result back into setFiles() so the list matches the disk after a removal. Tapping a thumbnail
 * opens VideoShareActivity on that entry's path.
 */
package com.lorraria.slowmotionvideo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.slowmo.slowmotion.R;
import com.lorraria.slowmotionvideo.activity.VideoShareActivity;
import com.lorraria.slowmotionvideo.ads.AdsHandler;
import com.lorraria.slowmotionvideo.utils.StorageUtils;
import com.lorraria.slowmotionvideo.widget.RoundedImageView;

import java.io.File;

public class WorkVideoAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Null and an empty array are treated alike by getCount and getItem: both mean no rows.
     */
    private File[] files;

    public WorkVideoAdapter(Activity activity) {
        this.activity = activity;
        inflater =  (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }

    /**
     * Replaces the whole array and asks the attached view to redraw. Null, which loadVideoFiles
     * returns when there is nothing to show, gives an empty list.
     */
    public void setFiles(File[] files) {
        this.files = files;
        notifyDataSetChanged();
    }

    /**
     * Returns every directory entry unfiltered, or null when the directory is missing or empty; it
     * never returns an empty array.
     */
    public File[] loadVideoFiles() {
        File file = new File(StorageUtils.getVideoDirectory(activity).getPath());

        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                return files;
            }
        }
        return null;
    }

    @Override
    public int getCount() {

        if (files != null && files.length>0) {
            return files.length;
        }
        else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (files != null && files.length>0) {
            return files[position];
        }else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever a delete reloads the array.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as is, so the layout is inflated only the first time a row is
        // built.
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.mywork_list, null); // inflating the mywork_list layout

        RoundedImageView imgThumbnail = (RoundedImageView) vi.findViewById(R.id.imgThumbnail);
        ImageView btnDelete = (ImageView) vi.findViewById(R.id.btnDelete);

        // Load images through glide
        Glide.with(activity)
                .load(files[position])
                .into(imgThumbnail);

        // Both listeners read the files field when the click happens, using the position captured
        // for this row, so they see whatever array setFiles stored last.
        imgThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(activity, VideoShareActivity.class);
                // The share screen gets the file path and SAVED set to true.
                intent.putExtra("VideoPath", files[position].getPath());
                intent.putExtra("SAVED", true);
                activity.startActivity(intent);
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                File file = new File(files[position].getPath());
                showDeleteDialog(file);
            }
        });

        return vi;
    }

    /**
     * Builds the confirmation dialog for one file, shows it, and returns it already on screen.
     */
    private AlertDialog showDeleteDialog(final File file) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage("Do you want to Delete Video?.")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The exists check skips a file that is already gone, yet the list is
                        // still reloaded from disk. After that the dialog closes and an
                        // interstitial is requested through AdsHandler.
                        if (file.exists()) {
                            file.delete();
                        }
                        setFiles(loadVideoFiles());
                        dialogInterface.dismiss();
                        AdsHandler.showInterstitial(activity);
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
        return dialog;
    }
}
