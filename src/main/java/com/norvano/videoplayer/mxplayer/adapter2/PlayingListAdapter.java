/*
 * RecyclerView adapter for the playing list, showing each video's title, duration, path and a
 * Glide thumbnail loaded from the video path. Tapping a row makes it AppState's current video and
 * calls playVideo(0, false). The remove button drops the row from this adapter and the player's
 * media item at the same index, then hands the list to AppState.playlist. setItems replaces the
 * contents with a copy, reporting removal of all old rows and then insertion of the new ones.
 */
package com.norvano.videoplayer.mxplayer.adapter2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norvano.videoplayer.mxplayer.AppState;
import com.norvano.videoplayer.mxplayer.R;
import com.norvano.videoplayer.mxplayer.model.VideoItem;

import java.util.ArrayList;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class PlayingListAdapter extends RecyclerView.Adapter<PlayingListAdapter.PlayingViewHolder> {

    /**
     * Owned by this adapter; setItems copies into it and never keeps the caller's list.
     */
    private ArrayList<VideoItem> items = new ArrayList<>();
    Activity activity;

    public PlayingListAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final PlayingViewHolder holder, final int position) {

        // Both listeners capture this bound position. setItems notifies every row, so rows are
        // rebound with fresh positions after a removal.
        final VideoItem videoItem = items.get(position);

        holder.titleText.setText(videoItem.getTitle());
        holder.durationText.setText(videoItem.getDuration());

        // Glide with the application context ties the load to the app rather than the activity
        // lifecycle.
        Glide.with(activity.getApplicationContext()).load(videoItem.getPath()).into(holder.thumbnail);

        holder.pathText.setText(videoItem.getPath());

        holder.rootView.setOnClickListener(v -> {
            // currentVideo is set before playVideo is called, so the service reads the tapped
            // video.
            AppState.getInstance().currentVideo = videoItem;
            AppState.getInstance().videoService.playVideo(0, false);
        });
        holder.removeButton.setOnClickListener(v -> {
            // setItems gets a copy without the row, so it still counts the rows shown and removes
            // them all, the last one too. AppState.playlist then becomes this adapter's own list
            // object, so later changes here show up there as well.
            ArrayList<VideoItem> remaining = new ArrayList<>(items);
            remaining.remove(position);
            // The player's media index must line up with the adapter index. Example: removing row
            // 2 of 5 removes player item 2 and leaves 4 rows.
            AppState.getInstance().getPlayer().removeMediaItem(position);
            setItems(remaining);
            AppState.getInstance().playlist = items;

        });

    }

    /**
     * Null becomes an empty list. Example: with 3 old rows and 2 new ones, it reports removal of
     * range (0, 3), then insertion of range (0, 2).
     */
    public void setItems(ArrayList<VideoItem> newItems) {
        if (newItems == null) {
            newItems = new ArrayList<>();
        }
        ArrayList<VideoItem> copyItems = new ArrayList<>(newItems);
        int oldItemCount = items.size();
        if (oldItemCount != 0) {
            items.clear();
            items.addAll(copyItems);
            notifyItemRangeRemoved(0, oldItemCount);
        } else {
            items.addAll(copyItems);
        }
        notifyItemRangeInserted(0, copyItems.size());
    }

    @Override
    public PlayingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_playing, null);
        return new PlayingViewHolder(itemView);
    }

    /**
     * Holds the views of item_video_playing, looked up once per holder.
     */
    public class PlayingViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        protected TextView pathText;
        protected TextView titleText;
        protected ImageView thumbnail;
        protected TextView durationText;
        protected MaterialIconView removeButton;

        public PlayingViewHolder(View v) {
            super(v);
            rootView = v;
            pathText = (TextView) v.findViewById(R.id.txtVideoPath);
            titleText = (TextView) v.findViewById(R.id.txtVideoTitle);
            thumbnail = (ImageView) v.findViewById(R.id.imageView);
            durationText = (TextView) v.findViewById(R.id.txtVideoDuration);
            removeButton = (MaterialIconView) v.findViewById(R.id.btn_remove_to_playingList);
        }
    }
}
