/*
 * Turns a flat list of videos into folders keyed by each file's parent directory path.
 */
package com.norvano.videoplayer.mxplayer.folder;

import com.norvano.videoplayer.mxplayer.model.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class FolderBuilder {

    /**
     * Groups the videos by the directory that holds each file, in the order the directories are
     * first met.
     */
    public static ArrayList<Folder> buildFolders(ArrayList<VideoItem> videos) {
        Map<String, Folder> folders = new LinkedHashMap<>();
        for (VideoItem video : videos) {
            File parent = new File(video.getPath()).getParentFile();
            // The full parent path is the key, so two directories with the same name stay apart.
            // /sdcard/Movies/a.mp4 joins a folder named Movies with path /sdcard/Movies, and a
            // path with no parent goes to "/".
            String path = parent == null ? "/" : parent.getPath();
            Folder folder = folders.get(path);
            if (folder == null) {
                folder = new Folder(parent == null ? path : parent.getName(), path);
                folders.put(path, folder);
            }
            folder.getVideos().add(video);
        }
        return new ArrayList<>(folders.values());
    }
}
