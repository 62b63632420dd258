/*
 * Shows video thumbnails in a RecyclerView, built from a private list of VideoSetModel entries,
 * and reports taps through an optional callback. setVideos() copies the caller's entries into that
 * list and triggers a full redraw. onCreateViewHolder delegates to inflateViewHolder for
 * video_item rows. onBindViewHolder passes each holder to bindThumbnail, which loads the image
 * from the entry's DATA and wires the tap.
 */
package com.lorraria.slowmotionvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.slowmo.slowmotion.R;
import com.lorraria.slowmotionvideo.Model.VideoSetModel;
import com.lorraria.slowmotionvideo.widget.RoundedImageView;

import java.util.ArrayList;

/* Video adapter with thumbnail */

public class VideoAdapter extends RecyclerView.Adapter {
    /**
     * Interface to handle click event
     */
    public interface OnVideoClickListener {
        void onVideoClick(VideoSetModel model);
    }

    /**
     * May stay null; taps are ignored until setClickListener supplies one.
     */
    public OnVideoClickListener clickListener;
    private Context context;
    /**
     * Owned by the adapter and filled only by copying in setVideos, never by keeping the caller's
     * list.
     */
    private ArrayList<VideoSetModel> videos = new ArrayList<>();


    public VideoAdapter(Context c) {
        this.context = c;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has the same type, so the type passed on to inflateViewHolder carries no
        // distinction.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because every holder is created by inflateViewHolder.
        bindThumbnail((VideoViewHolder)viewHolder, i);
    }

    public void setClickListener(OnVideoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Bind Video thumbnail to view using Glide
     * @param vh VideoViewHolder.
     * @param position position of thumbnail item
     */
    public void bindThumbnail(VideoViewHolder vh, final int position) {
        // A plain colour is set first so a recycled holder does not keep showing the previous
        // entry's image while the new one loads.
        vh.thumbnail.setImageResource(R.color.cardview_dark_background);
        Glide.with(context)
                .load(videos.get(position)
                .getDATA())
                .into(vh.thumbnail);

        // Notify the click listener when an item is clicked.
        vh.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    // The position captured at bind time selects the entry handed to the listener.
                    clickListener.onVideoClick(videos.get(position));
                }
            }
        });
    }

    /**
     * Used to initialize and update Adapter data
     *
     * @param mediaItems Data object with Video details.
     */
    public void setVideos(ArrayList<VideoSetModel> mediaItems) {
        // Clearing first makes this a replace rather than an append. A null argument makes addAll
        // throw NullPointerException after the list has already been cleared.
        this.videos.clear();
        this.videos.addAll(mediaItems);
        notifyDataSetChanged();
    }

    /**
     * class representing Video View Holder.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView thumbnail;

        public VideoViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = (RoundedImageView) itemView.findViewById(R.id.videoThumb);
        }
    }

    /**
     * Creates View Holder for thumbnail view with given parent type
     *
     * @param parent View Group of parents
     * @param type   Type of view, not used here.
     * @return Newly created thumbnail view holder
     */
    public VideoViewHolder inflateViewHolder(ViewGroup parent, int type) {
        // The parent is passed with attachToRoot false, so layout params resolve against the
        // RecyclerView while attaching the row is left to it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item, parent, false);
        VideoViewHolder videoViewHolder = new VideoViewHolder(view);
        // The tag lets code holding only the row view get back to its holder.
        view.setTag(videoViewHolder);
        return videoViewHolder;
    }
}
