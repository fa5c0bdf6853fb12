/*
 * Abstract RecyclerView adapter base that requires subclasses to accept a list of video items and
 * offers a full redraw through refresh.
 */
package com.norvano.videoplayer.mxplayer.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.norvano.videoplayer.mxplayer.model.VideoItem;

import java.util.ArrayList;

public abstract class BaseVideoAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public abstract void setItems(ArrayList<VideoItem> items);

    public void refresh() {
        notifyDataSetChanged();
    }
}
