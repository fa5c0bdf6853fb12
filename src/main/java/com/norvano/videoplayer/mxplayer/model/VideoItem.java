/*
 * Holds one video's path and title, preformatted date, size and resolution strings, and the
 * selection flags the lists toggle. There is no equals override, so lists find an item by
 * identity.
 */
package com.norvano.videoplayer.mxplayer.model;

import java.io.File;
import java.util.Locale;

/**
 * One video of the device's media index, as the lists, the player and the dialogs show it.
 */
public class VideoItem {
    private String title;
    private String path;
    private long durationMs;
    private String dateAdded;
    private String size;
    private String resolution;
    private boolean selected;
    private boolean selectable;
    private boolean disabled;

    /**
     * Leaves every field null, zero or false.
     */
    public VideoItem() {
    }

    public VideoItem(String path, String title, long durationMs, String dateAdded, String size, String resolution) {
        this.path = path;
        this.title = title;
        this.durationMs = durationMs;
        this.dateAdded = dateAdded;
        this.size = size;
        this.resolution = resolution;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The file name, extension included.
     */
    public String getName() {
        // Null while path is null; otherwise the last path segment, such as clip.mp4.
        return path == null ? null : new File(path).getName();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The duration as shown, e.g. "01:05" or "1:02:03".
     */
    public String getDuration() {
        // Truncates to whole seconds: 65,999 ms gives "01:05" and 3,723,000 ms gives "1:02:03".
        // Locale.US keeps the digits ASCII.
        long seconds = durationMs / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        // Under an hour, minutes are padded to two digits, so 59 minutes 59 seconds shows as
        // "59:59".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public long getDurationMs() {
        return durationMs;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public String getSize() {
        return size;
    }

    public String getFileSize() {
        return getSize();
    }

    public String getResolution() {
        return resolution;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isDisabled() {
        return disabled;
    }
}
