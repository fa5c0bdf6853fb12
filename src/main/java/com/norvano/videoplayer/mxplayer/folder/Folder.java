/*
 * A named directory path together with the mutable list of videos grouped into it.
 */
package com.norvano.videoplayer.mxplayer.folder;

import com.norvano.videoplayer.mxplayer.model.VideoItem;

import java.util.ArrayList;

/**
 * A directory that holds videos.
 */
public class Folder {
    private final String name;
    private final String path;
    /**
     * getVideos hands out this live list, which FolderBuilder adds to; setVideos swaps in another
     * list.
     */
    private ArrayList<VideoItem> videos = new ArrayList<>();

    public Folder(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public ArrayList<VideoItem> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<VideoItem> videos) {
        this.videos = videos;
    }
}
