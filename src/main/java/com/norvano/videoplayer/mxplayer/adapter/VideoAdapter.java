/*
 * Backs a RecyclerView of videos in list or grid form, chosen from AppSettings, and drives
 * playback and selection through the shared AppState. A row tap sets AppState's playlist, current
 * video and position 0, then either starts playback or, in selection mode, toggles the item. A
 * long press in FolderDetailActivity enters selection mode. The options button opens a bottom
 * sheet for popup play, audio-only play, share, rename, info and delete. setVideos copies the
 * given list and reports all old rows removed and the new rows inserted, and the delete action
 * relies on this.
 */
package com.norvano.videoplayer.mxplayer.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.norvano.videoplayer.mxplayer.AppState;
import com.norvano.videoplayer.mxplayer.R;
import com.norvano.videoplayer.mxplayer.activity.BaseServiceActivity;
import com.norvano.videoplayer.mxplayer.activity.FolderDetailActivity;
import com.norvano.videoplayer.mxplayer.activity.PlayVideoActivity;
import com.norvano.videoplayer.mxplayer.activity.SearchActivity;
import com.norvano.videoplayer.mxplayer.dialog.RenameDialog;
import com.norvano.videoplayer.mxplayer.kxUtil.AppSettings;
import com.norvano.videoplayer.mxplayer.kxUtil.AppUtils;
import com.norvano.videoplayer.mxplayer.model.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends BaseVideoAdapter<VideoAdapter.VideoViewHolder> {
    Activity activity;
    /**
     * Never null; setVideos refills this same object, and the playlist handed to AppState and the
     * list returned by getVideos are this object, so a later setVideos changes their contents too.
     */
    private ArrayList<VideoItem> videos = new ArrayList<>();

    public VideoAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Fills the info layout with the video's title, path, a format that AppUtils derives from the
     * path, duration, date added, size and resolution, and shows it in an AlertDialog that sets no
     * buttons.
     */
    private void showVideoInfo(VideoItem video) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View infoView = activity.getLayoutInflater().inflate(R.layout.content_video_info, null);
        ((TextView) infoView.findViewById(R.id.txtVideoTitle)).setText(video.getTitle());
        ((TextView) infoView.findViewById(R.id.txtLocation_value)).setText(video.getPath());
        ((TextView) infoView.findViewById(R.id.txtFormat_value)).setText(AppUtils.getFileFormat(video.getPath()));
        ((TextView) infoView.findViewById(R.id.txtDuration_value)).setText(video.getDuration());
        ((TextView) infoView.findViewById(R.id.txtDateAdded_value)).setText(video.getDateAdded());
        ((TextView) infoView.findViewById(R.id.txtFileSize_value)).setText(video.getSize());
        ((TextView) infoView.findViewById(R.id.txResolution_value)).setText(video.getResolution());
        builder.setView(infoView);
        builder.create().show();
    }

    /**
     * True only for 0 <= i < size, e.g. with 3 items, 2 passes while 3 and -1 fail.
     */
    private boolean isValidPosition(List<VideoItem> list, int i) {
        return list.size() > i && i >= 0;
    }

    /**
     * Builds a bottom sheet with six option rows for one video; each handler dismisses the sheet,
     * and info and delete dismiss it before opening their own dialog.
     */
    private void showOptionsDialog(VideoItem video) {
        View dialogView = activity.getLayoutInflater().inflate(R.layout.video_option_dialog, null);
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);
        LinearLayout playPopupOption = dialogView.findViewById(R.id.option_play_popup);
        LinearLayout playAudioOption = dialogView.findViewById(R.id.option_play_audio);
        LinearLayout shareOption = dialogView.findViewById(R.id.option_share);
        LinearLayout renameOption = dialogView.findViewById(R.id.option_rename);
        LinearLayout infoOption = dialogView.findViewById(R.id.option_info);
        LinearLayout deleteOption = dialogView.findViewById(R.id.option_delete);

        playPopupOption.setOnClickListener(view -> {
            // Only AppState is updated here; anything further comes from the host's
            // ensureOverlayPermission, and only when the host is a BaseServiceActivity.
            AppState.getInstance().currentVideo = video;

            AppState.getInstance().playlist = videos;
            if (activity instanceof BaseServiceActivity) {
                ((BaseServiceActivity) activity).ensureOverlayPermission(activity, true);
            }
            bottomSheetDialog.dismiss();
        });
        playAudioOption.setOnClickListener(view -> {
            // Audio-only mode is switched on in the settings before playback starts, and nothing
            // in this handler turns it off again.
            AppSettings.getInstance(activity).setAudioOnly(true);

            AppState.getInstance().playlist = videos;
            AppState.getInstance().currentVideo = video;

            // Unlike a row tap, this does not reset position to 0, so playVideo uses whatever position
            // AppState already holds.
            AppState.getInstance().videoService.playVideo(AppState.getInstance().currentPosition, false);
            bottomSheetDialog.dismiss();
        });
        shareOption.setOnClickListener(view -> {
            // Wraps the share intent from AppUtils in a system chooser titled with the share
            // action string.
            activity.startActivity(Intent.createChooser(AppUtils.createShareIntent(activity, video), activity.getString(R.string.action_share)));
            bottomSheetDialog.dismiss();
        });
        renameOption.setOnClickListener(view -> {
            // The adapter itself is passed to the rename dialog, and the cast requires the host to
            // be an AppCompatActivity.
            RenameDialog renameDialog = RenameDialog.newInstance(activity, this, null, video);
            renameDialog.show(((AppCompatActivity) activity).getSupportFragmentManager(), "");
            bottomSheetDialog.dismiss();
        });

        infoOption.setOnClickListener(view -> {
            bottomSheetDialog.dismiss();
            showVideoInfo(video);
        });
        deleteOption.setOnClickListener(view -> {
            bottomSheetDialog.dismiss();
            // The confirmation text is the confirm string, a space, the video title and " ?".
            MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(activity);
            dialogBuilder.title(activity.getString(R.string.delete_video));
            StringBuilder sb = new StringBuilder();
            sb.append(activity.getString(R.string.confirm));
            sb.append(" ");
            sb.append(video.getTitle());
            sb.append(" ?");
            dialogBuilder.content(sb.toString());
            dialogBuilder.positiveText(activity.getString(R.string.confirm_delete));
            dialogBuilder.negativeText(activity.getString(R.string.confirm_cancel));
            dialogBuilder.onPositive((dialog, which) -> {
                // The list changes only when the file existed and File.delete reported success;
                // otherwise nothing is updated and no message is shown.
                File file = new File(video.getPath());
                if (file.exists() && file.delete()) {
                    ArrayList<VideoItem> remaining = new ArrayList<>(videos);
                    // ArrayList.remove(Object) uses equals and drops only the first matching
                    // entry.
                    remaining.remove(video);
                    // setVideos gets a copy without the video, so it still counts the rows shown
                    // and removes them all, the last one too.
                    setVideos(remaining);
                    // By now setVideos has refilled the field, so the host receives the list
                    // without the deleted video.
                    if (activity instanceof BaseServiceActivity) {
                        ((BaseServiceActivity) activity).onVideoListUpdated(videos);
                    }
                }
            });
            dialogBuilder.onNegative((dialog, which) -> dialog.dismiss());
            dialogBuilder.show();
        });
        bottomSheetDialog.setContentView(dialogView);
        bottomSheetDialog.show();
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, final int position) {
        // Binding fills the row text, sets the card margins, loads the thumbnail and attaches the
        // long-press, tap and options listeners for this item.
        final VideoItem video = videos.get(position);

        // In grid view outside search, the title view shows the duration and durationView is not
        // touched; in list view or search, both the title and the duration are set.
        if (!(activity instanceof SearchActivity) && AppSettings.getInstance(activity).isGridView()) {
            holder.titleView.setText(video.getDuration());
        } else {
            holder.titleView.setText(video.getTitle());
            holder.durationView.setText(video.getDuration());
        }

        ViewGroup.MarginLayoutParams params;

        if (AppSettings.getInstance(activity).isGridView()) {
            // Grid columns come from position % 2: 0 is the left column with a 10dp left margin
            // and 1 is the right column with a 10dp right margin; the last row gets a 10dp bottom
            // margin, so with 6 items positions 4 and 5 get 10 at the bottom and the others 5.
            switch (position % 2) {
                case 0:

                    if (position == videos.size() - 1 || position == videos.size() - 2) {
                        params = (ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams();
                        params.setMargins(dpToPx(10), dpToPx(5), dpToPx(5), dpToPx(10));
                    } else {
                        params = (ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams();
                        params.setMargins(dpToPx(10), dpToPx(5), dpToPx(5), dpToPx(5));
                    }
                    holder.cardView.requestLayout();
                    break;
                case 1:
                    if (position == videos.size() - 1) {
                        params = (ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams();
                        params.setMargins(dpToPx(5), dpToPx(5), dpToPx(10), dpToPx(10));
                    } else {
                        params = (ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams();
                        params.setMargins(dpToPx(5), dpToPx(5), dpToPx(10), dpToPx(5));
                    }
                    holder.cardView.requestLayout();
                    break;
            }
        } else {
            // position % 1 is 0 for any position, so each list row takes the first case and gets
            // 5dp on all four sides.
            switch (position % 1) {
                case 0:
                    if (position == videos.size() - 1 || position == videos.size() - 2) {
                        params = (ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams();
                        params.setMargins(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));
                    } else {
                        params = (ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams();
                        params.setMargins(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));
                    }
                    holder.cardView.requestLayout();
                    break;
                case 1:
                    if (position == videos.size() - 1) {
                        params = (ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams();
                        params.setMargins(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));
                    } else {
                        params = (ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams();
                        params.setMargins(dpToPx(5), dpToPx(5), dpToPx(10), dpToPx(5));
                    }
                    holder.cardView.requestLayout();
            }
        }

        // Glide loads the thumbnail straight from the file path, using the application context.
        Glide.with(activity.getApplicationContext()).load(video.getPath()).into(holder.thumbnailView);
        // Only in FolderDetailActivity, this turns on AppState.selectionMode, marks the item
        // selectable, flips its selected flag, paints the row with the multiselected colour or
        // transparent, and tells the host that the selection changed.
        holder.rootView.setOnLongClickListener(view -> {
            if (activity instanceof FolderDetailActivity) {
                holder.rootView.setBackgroundColor(video.isSelected() ? ContextCompat.getColor(activity, R.color.multiselected) : Color.TRANSPARENT);

                AppState.getInstance().selectionMode = true;
                video.setSelectable(true);
                video.setSelected(!video.isSelected());

                holder.rootView.setBackgroundColor(video.isSelected() ? ContextCompat.getColor(activity, R.color.multiselected) : Color.TRANSPARENT);

                if (activity instanceof BaseServiceActivity) {
                    ((BaseServiceActivity) activity).onSelectionChanged();
                }
                // Consumed, so the click that would follow does not toggle the item back.
                return true;
            }
            // Elsewhere the long press is not consumed.
            return false;
        });
        // Playlist, current video and position 0 are written before anything else, even in
        // selection mode.
        holder.rootView.setOnClickListener(view -> {
            AppState.getInstance().playlist = videos;
            AppState.getInstance().currentVideo = video;
            AppState.getInstance().currentPosition = 0;

            // Without a player in AppState the click ends here, so neither playback nor selection
            // toggling happens.
            if (AppState.getInstance().getPlayer() == null) {
                return;
            }

            // Outside selection mode, an inactive service plays from the position just set to 0,
            // the player screen opens and the service is resumed; an active service instead leads
            // to the overlay permission check, and the cast requires the host to be a
            // BaseServiceActivity.
            if (!AppState.getInstance().selectionMode) {
                if (!AppState.getInstance().isServiceActive()) {
                    AppState.getInstance().videoService.playVideo(AppState.getInstance().currentPosition, false);
                    Intent intent = new Intent(activity, PlayVideoActivity.class);
                    activity.startActivity(intent);
                    if (AppState.getInstance().videoService != null) {
                        AppState.getInstance().videoService.resume();

                    }
                } else
                    ((BaseServiceActivity) activity).ensureOverlayPermission(activity, true);
            } else {
                // In selection mode, an out-of-range position or a disabled item is left as it is;
                // otherwise its selected flag flips, the row colour follows, and the host is told.
                if (!isValidPosition(videos, position) || videos.get(position).isDisabled()) {

                } else {
                    video.setSelected(!video.isSelected());
                    holder.rootView.setBackgroundColor(video.isSelected() ? ContextCompat.getColor(activity, R.color.multiselected) : Color.TRANSPARENT);

                    if (activity instanceof BaseServiceActivity) {
                        ((BaseServiceActivity) activity).onSelectionChanged();
                    }
                }
            }
            try {
                // Every click that gets past the player check clears the item's selectable flag.
                video.setSelectable(false);
            } catch (IndexOutOfBoundsException iOOBE) {
                iOOBE.printStackTrace();
            }
        });
        // Each bound row opens the options sheet for its own video.
        holder.optionButton.setOnClickListener(view -> showOptionsDialog(video));

    }

    @Override
    public void setItems(ArrayList<VideoItem> items) {
        setVideos(items);
    }

    /**
     * Null is treated as empty. The incoming list is copied before this.videos is cleared, so a
     * caller that passes this.videos itself still gets its rows back, and later changes to the
     * caller's list do not reach the adapter. For example, 4 old rows and 3 new ones give
     * notifyItemRangeRemoved(0,4) and then notifyItemRangeInserted(0,3).
     */
    public void setVideos(ArrayList<VideoItem> videos) {
        if (videos == null) {
            videos = new ArrayList<VideoItem>();
        }
        ArrayList<VideoItem> clonedVideos = new ArrayList<>(videos);

        int prevSize = this.videos.size();
        if (prevSize != 0) {
            this.videos.clear();
            this.videos.addAll(clonedVideos);
            notifyItemRangeRemoved(0, prevSize);
        } else {
            this.videos.addAll(clonedVideos);
        }
        notifyItemRangeInserted(0, clonedVideos.size());
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // Search always uses the list row layout; elsewhere the grid setting decides between
        // item_video and item_video_grid.
        if (activity instanceof SearchActivity || !AppSettings.getInstance(activity).isGridView()) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, null);

        } else // grid layout
        {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_grid, null);
        }

        return new VideoViewHolder(v);
    }

    // Returns the number of selected videos
    public int getSelectedCount() {
        // Counts items whose selected flag is set, giving 0 for an empty list.
        if (videos == null || videos.size() == 0)
            return 0;

        int count = 0;
        for (VideoItem video : videos) {
            if (video.isSelected())
                count++;
        }
        return count;

    }

    /**
     * Scales by xdpi / 160 and rounds to the nearest pixel, e.g. with xdpi 320, 10 becomes 20, and
     * with xdpi 420, 5 becomes round(13.125) = 13.
     */
    public int dpToPx(int dp) {
        float xdpi = activity.getResources().getDisplayMetrics().xdpi;
        return Math.round(dp * (xdpi / 160));
    }

    // Returns all videos
    public ArrayList<VideoItem> getVideos() {
        // Returns the live list, not a copy, so a caller's changes alter the rows without any
        // notify call.
        return videos == null ? new ArrayList<VideoItem>() : videos;
    }

    /**
     * Returns a new list of the selected items in adapter order, though the items themselves are
     * shared with the adapter.
     */
    public ArrayList<VideoItem> getSelectedVideos() {
        ArrayList<VideoItem> selectedVideos = new ArrayList<>();
        for (VideoItem video : videos) {
            if (video.isSelected())
                selectedVideos.add(video);
        }
        return selectedVideos;
    }

    /**
     * An inner class, so it can read the adapter's activity for the theme and view-mode settings.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        protected TextView titleView;
        protected TextView durationView;
        protected ImageView thumbnailView;
        protected ImageView optionButton;
        View rootView;
        CardView cardView;
        LinearLayout container;

        public VideoViewHolder(View v) {
            super(v);
            rootView = v;
            titleView = (TextView) v.findViewById(R.id.txtVideoTitle);
            cardView = v.findViewById(R.id.cv_image_region);
            thumbnailView = (ImageView) v.findViewById(R.id.iv_allvideo_grid);
            durationView = (TextView) v.findViewById(R.id.txtVideoDuration);
            optionButton = (ImageView) v.findViewById(R.id.imageViewOption);

            // In list view only, the theme index sets the row colours. Indexes outside 0..10 fall
            // back to 0, which gives a black container with white title, duration and option icon.
            // Indexes 1 to 9 each pick a light background, any other value (that is, 10) picks the
            // yellow one, and for 1 to 10 the text colours stay as inflated. In grid view the
            // container keeps its inflated background.
            final int colorIndex = AppSettings.getInstance(activity).getThemeId();

            container = (LinearLayout) v.findViewById(R.id.ln_f_video_main);

            if (!AppSettings.getInstance(activity).isGridView()) {

                int COLOR_INDEX = colorIndex;
                if (COLOR_INDEX < 0 || COLOR_INDEX > 10)
                    COLOR_INDEX = 0;

                if (COLOR_INDEX == 0) {
                    container.setBackgroundResource(R.color.black);
                    titleView.setTextColor(activity.getResources().getColor(R.color.white));
                    durationView.setTextColor(activity.getResources().getColor(R.color.white));
                    optionButton.setColorFilter(activity.getResources().getColor(R.color.white));
                } else if (COLOR_INDEX == 1)
                    container.setBackgroundResource(R.color.nice_green_light);
                else if (COLOR_INDEX == 2)
                    container.setBackgroundResource(R.color.nice_pink_light);
                else if (COLOR_INDEX == 3)
                    container.setBackgroundResource(R.color.nice_pink1_light);
                else if (COLOR_INDEX == 4)
                    container.setBackgroundResource(R.color.nice_pink2_light);
                else if (COLOR_INDEX == 5)
                    container.setBackgroundResource(R.color.nice_blue_light);
                else if (COLOR_INDEX == 6)
                    container.setBackgroundResource(R.color.nice_red_light);
                else if (COLOR_INDEX == 7)
                    container.setBackgroundResource(R.color.nice_pink3_light);
                else if (COLOR_INDEX == 8)
                    container.setBackgroundResource(R.color.nice_green1_light);
                else if (COLOR_INDEX == 9)
                    container.setBackgroundResource(R.color.nice_purple_light);
                else
                    container.setBackgroundResource(R.color.nice_yellow_light);

            }
        }
    }
}
