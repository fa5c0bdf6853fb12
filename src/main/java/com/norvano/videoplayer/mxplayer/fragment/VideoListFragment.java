/*
 * Shows videos in a RecyclerView and lets the host activity sort, delete and share them.
 * onCreateView sets a themed background, picks a list or grid layout for the current orientation,
 * creates the adapter, then loads videos from a source chosen by the host activity type. The
 * videoList field is the shared state: loading, sorting, deleting and setVideos replace or change
 * it, and most of these paths then pass it to the adapter. AppState is read for the current folder
 * and receives loaded lists and a change flag.
 */
package com.norvano.videoplayer.mxplayer.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.norvano.videoplayer.mxplayer.AppState;
import com.norvano.videoplayer.mxplayer.R;
import com.norvano.videoplayer.mxplayer.activity.FirstActivity;
import com.norvano.videoplayer.mxplayer.activity.FolderDetailActivity;
import com.norvano.videoplayer.mxplayer.activity.SearchActivity;
import com.norvano.videoplayer.mxplayer.adapter.VideoAdapter;
import com.norvano.videoplayer.mxplayer.customizeUI.WrapContentGridLayoutManager;
import com.norvano.videoplayer.mxplayer.customizeUI.WrapContentLinearLayoutManager;
import com.norvano.videoplayer.mxplayer.loader.FolderLoadCallback;
import com.norvano.videoplayer.mxplayer.loader.FolderLoader;
import com.norvano.videoplayer.mxplayer.model.VideoItem;
import com.norvano.videoplayer.mxplayer.kxUtil.AppSettings;
import com.norvano.videoplayer.mxplayer.kxUtil.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class VideoListFragment extends AbstractListFragment {
    RecyclerView recyclerView;
    /**
     * Starts empty, so the sort guards and deleteSelected see an empty list until videos are
     * loaded.
     */
    ArrayList<VideoItem> videoList = new ArrayList<>();
    /**
     * Created in onCreateView; getSelectedCount and shareSelected check it for null because they
     * can run before that.
     */
    VideoAdapter adapter;
    FolderLoader loader;
    FrameLayout backgroundLayout;
    // sorts case-insensitively by "name_path"
    private ArrayList<VideoItem> sortListByName(ArrayList<VideoItem> list) {
        // Returns a new list and leaves the input untouched; for example "b" at "/x" and "A" at
        // "/y" give keys "b_/x" and "A_/y", which sort to "A_/y", "b_/x".
        final ArrayList<VideoItem> finalList = new ArrayList<>();
        final ArrayList<String> sortKeys = new ArrayList<>();

        for (int l=0; l<list.size(); l++){
            sortKeys.add(list.get(l).getName()+"_"+list.get(l).getPath());
        }

        Collections.sort(sortKeys, String::compareToIgnoreCase);

        // Maps each sorted key back to its item by rebuilding every item's key, a full scan of the
        // list per key.
        for (int i = 0; i < sortKeys.size(); i++) {
            String key = sortKeys.get(i);
            for (int j = 0; j < list.size(); j++){
                if (key.equals(list.get(j).getName()+"_"+list.get(j).getPath())){
                    finalList.add(list.get(j));
                }
            }
        }
        return finalList;
    }

    private ArrayList<VideoItem> sortListReversed(ArrayList<VideoItem> list) {
        // Reverses the name order, so the result runs Z to A; like sortListByName it builds a new
        // list.
        final ArrayList<VideoItem> sortNameList = sortListByName(list);
        Collections.reverse(sortNameList);
        return sortNameList;
    }

    // same as applyLayoutManager, but also refreshes the adapter afterwards
    private void updateLayoutManager(int mode) {
        // Only these two host types get a layout manager or a refresh; for other hosts the call
        // changes nothing.
        if (getActivity() instanceof FirstActivity || getActivity() instanceof FolderDetailActivity) {
            if (mode == Configuration.ORIENTATION_LANDSCAPE) {

                if (!AppSettings.getInstance(getActivity()).isGridView()) {

                    WrapContentLinearLayoutManager linearLayout = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(linearLayout);
                }else {

                    WrapContentGridLayoutManager gridViewLayout = new WrapContentGridLayoutManager(getActivity(), 4);
                    recyclerView.setLayoutManager(gridViewLayout);
                }
            } else if (mode == Configuration.ORIENTATION_PORTRAIT) {
                if (!AppSettings.getInstance(getActivity()).isGridView()) {

                    WrapContentLinearLayoutManager linearLayout = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(linearLayout);
                } else {
                    WrapContentGridLayoutManager gridViewLayout = new WrapContentGridLayoutManager(getActivity(), 2);
                    recyclerView.setLayoutManager(gridViewLayout);
                }
            }
            // Rebinds the current list so the items are laid out again under the new manager, even
            // when mode matched neither orientation.
            adapter.setVideos(videoList);
        }
    }


    // grid with 4 columns in landscape, 2 in portrait, or a vertical list
    private void applyLayoutManager(int mode) {
        // For any other host activity no layout manager is set here.
        if (getActivity() instanceof FirstActivity || getActivity() instanceof FolderDetailActivity) {
            if (mode == Configuration.ORIENTATION_LANDSCAPE) {
                if (AppSettings.getInstance(getActivity()).isGridView()) {

                    WrapContentGridLayoutManager gridViewLayout = new WrapContentGridLayoutManager(getActivity(), 4);
                    recyclerView.setLayoutManager(gridViewLayout);
                } else {

                    WrapContentLinearLayoutManager linearLayout = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(linearLayout);
                }
            } else if (mode == Configuration.ORIENTATION_PORTRAIT) {
                if (AppSettings.getInstance(getActivity()).isGridView()) {
                    WrapContentGridLayoutManager gridViewLayout = new WrapContentGridLayoutManager(getActivity(), 2);
                    recyclerView.setLayoutManager(gridViewLayout);
                } else {
                    WrapContentLinearLayoutManager linearLayout = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(linearLayout);
                }
            }
        }
    }



    private int getOrientation() {
        // Returns a Configuration orientation constant, which applyLayoutManager compares against
        // landscape and portrait.
        return getResources().getConfiguration().orientation;
    }

    private void loadVideos() {
        // The source of the list depends on which activity hosts this fragment.
        if (getActivity() instanceof FirstActivity){
            loader = new FolderLoader(getActivity());
            // Kept in the loader field; results arrive through the callback, which replaces
            // videoList and also publishes it as AppState.allVideos.
            loader.load(new FolderLoadCallback() {
                @Override
                public void onError(Exception e) {
                    // A failed load is only printed; videoList and the adapter keep what they had.
                    e.printStackTrace();
                }

                @Override
                public void onItemsLoaded(ArrayList<VideoItem> list) {
                    videoList = list;
                    AppState.getInstance().allVideos = videoList;
                    adapter.setVideos(list);
                }
            });
        } else if (getActivity() instanceof FolderDetailActivity){
            try{
                // Any exception while reading the current folder is swallowed, leaving videoList
                // unchanged, which is empty on first load.
                videoList = AppState.getInstance().currentFolder.getVideos();
                adapter.setVideos(videoList);
            }catch (Exception ignored){}
        } else if (getActivity() instanceof SearchActivity){
        }

    }
    // bubble sort, largest duration first
    private ArrayList<VideoItem> sortListByDuration() {
        // Sorts videoList itself in place, since mItems is the same list and not a copy.
        final ArrayList<VideoItem> mItems = videoList;
        for (int i = 0; i < mItems.size() - 1; i++) {
            for (int j = 0; j < mItems.size() - 1 - i; j++) {
                VideoItem temp;
                // Swaps only when strictly smaller, so equal durations keep their order; for
                // example durations [3000, 9000, 5000] become [9000, 5000, 3000] in the first
                // pass.
                if (mItems.get(j).getDurationMs() < mItems.get(j + 1).getDurationMs()) {
                    temp = mItems.get(j);
                    mItems.set(j, mItems.get(j + 1));
                    mItems.set(j + 1, temp);
                }
            }
        }
        return mItems;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        backgroundLayout = view.findViewById(R.id.fm_background);
        int theme = AppSettings.getInstance(getActivity()).getThemeId();
        // Out-of-range theme ids fall back to 0; for example 12 becomes 0 and gets gradient_one.
        if (theme < 0 || theme > 9) {
            theme = 0;
        }
        if (theme == 0) {
            backgroundLayout.setBackgroundResource(R.drawable.gradient_one);
        } else if (theme == 1) {
            backgroundLayout.setBackgroundResource(R.drawable.gradient_two);
        } else if (theme == 2) {
            backgroundLayout.setBackgroundResource(R.drawable.gradient_three);
        } else if (theme == 3) {
            backgroundLayout.setBackgroundResource(R.drawable.gradien_four);
        } else if (theme == 4) {
            backgroundLayout.setBackgroundResource(R.drawable.gradient_five);
        } else if (theme == 5) {
            backgroundLayout.setBackgroundResource(R.drawable.gradient_six);
        } else if (theme == 6) {
            backgroundLayout.setBackgroundResource(R.drawable.gradient_seven);
        } else if (theme == 7) {
            backgroundLayout.setBackgroundResource(R.drawable.gradient_eight);
        } else if (theme == 8) {
            backgroundLayout.setBackgroundResource(R.drawable.gradient_nine);
        } else if (theme == 9) {
            backgroundLayout.setBackgroundResource(R.drawable.gradient_ten);
        }

        int orientation = getOrientation();
        // The layout manager is chosen before the adapter is attached.
        applyLayoutManager(orientation);

        // The adapter must exist before loadVideos, because both loading paths call
        // adapter.setVideos.
        adapter = new VideoAdapter(getActivity())  ;
        recyclerView.setAdapter(adapter);
        loadVideos();

        return view;
    }

    @Override
    public void setVideos(ArrayList<VideoItem> videos) {
        // A null list is ignored so videoList never becomes null through this path.
        if (videos == null) return;
        videoList = videos;
        // Stores the list in AppState's current folder and sets videosChanged; the adapter is not
        // rebound here.
        AppState.getInstance().currentFolder.setVideos(videos);
        AppState.getInstance().videosChanged = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void setViewMode(int viewMode) {
        // viewMode is compared with Configuration orientation constants inside
        // updateLayoutManager.
        updateLayoutManager(viewMode);
    }

    @Override
    public void deleteSelected() {
        // The selection is captured before the dialog opens, so the count shown and the files
        // deleted come from the same list.
        final ArrayList<VideoItem> selected = adapter.getSelectedVideos();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(getActivity().getString(R.string.delete_video));
        // With three selected this reads as the confirm text, then "3", then the video text and "
        // ?".
        builder.content(getActivity().getString(R.string.confirm) + " " + String.valueOf(selected.size()) + " " + getActivity().getString(R.string.video) + " ?");
        builder.positiveText(getActivity().getString(R.string.confirm_delete));
        builder.negativeText(getActivity().getString(R.string.confirm_cancel));
        builder.onPositive((dialog, which) -> {
                // Only files that still exist and were deleted are removed from the list and
                // adapters; entries whose file is already gone or could not be deleted stay listed.
                for (VideoItem mVideo : selected) {
                    File file_delete = new File(mVideo.getPath());
                    if (file_delete.exists() && file_delete.delete()) {
                        Log.d("deletefile", "delete" + file_delete);
                        videoList.remove(mVideo);
                        adapter.refresh();
                    }
                }
                // After the deletions a fresh folder load is started, and the adapter is rebound
                // to the trimmed videoList.
                FolderLoader loader = new FolderLoader(getActivity());
                loader.load(new FolderLoadListener(this));
                adapter.setVideos(videoList);
        });
        builder.onNegative((dialog, which) -> {
            // Cancelling deletes nothing and keeps the selection.
            dialog.dismiss();
        });
        builder.show();
    }

    @Override
    public int getSelectedCount() {
        if (adapter == null) {
            return 0;
        } else {
            return adapter.getSelectedCount();
        }
    }

    @Override
    public void shareSelected() {
        // Does nothing before the adapter exists or when the fragment is not attached to an
        // activity.
        if (adapter == null || getActivity() == null) return;
        ArrayList<VideoItem> selectedVideos = adapter.getSelectedVideos();

        AppUtils.shareVideos(getActivity(), selectedVideos);
    }

    @Override
    public void sortByName() {
        // Empty or null lists are skipped; otherwise the sorted list replaces videoList and is
        // pushed to the adapter.
        if (videoList != null && videoList.size() > 0) {
            videoList = sortListByName(videoList);
            adapter.setVideos(videoList);
        }
    }

    @Override
    public void sortByDuration() {
        // Here sortListByDuration reorders videoList in place, largest duration first.
        if (videoList != null && videoList.size() > 0) {
            videoList = sortListByDuration();
            adapter.setVideos(videoList);
        }
    }

    @Override
    public void sortReversed() {
        // Leaves videoList in descending name order, the reverse of sortByName.
        if (videoList != null && videoList.size() > 0) {
            videoList = sortListReversed(videoList);
            adapter.setVideos(videoList);
        }
    }
}
