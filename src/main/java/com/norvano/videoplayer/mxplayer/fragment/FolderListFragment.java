/*
 * Shows the video folders in a vertical list and lets the user reorder them. onCreateView inflates
 * the layout, attaches a linear manager, two spacing decorations and a FolderAdapter, and picks a
 * gradient background from the saved theme index. It then starts loading; when items arrive, the
 * callback caches them in AppState, groups them into folders and hands those to the adapter. The
 * folders field holds the current order, and each sort method replaces it and pushes the result to
 * the adapter. recyclerView and adapter are static, so each new view overwrites the ones shared
 * with other classes.
 */
package com.norvano.videoplayer.mxplayer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvano.videoplayer.mxplayer.AppState;
import com.norvano.videoplayer.mxplayer.R;
import com.norvano.videoplayer.mxplayer.adapter.FolderAdapter;
import com.norvano.videoplayer.mxplayer.customizeUI.SpacingItemDecoration;
import com.norvano.videoplayer.mxplayer.customizeUI.WrapContentLinearLayoutManager;
import com.norvano.videoplayer.mxplayer.folder.Folder;
import com.norvano.videoplayer.mxplayer.folder.FolderBuilder;
import com.norvano.videoplayer.mxplayer.kxUtil.AppSettings;
import com.norvano.videoplayer.mxplayer.loader.FolderLoadCallback;
import com.norvano.videoplayer.mxplayer.loader.FolderLoader;
import com.norvano.videoplayer.mxplayer.model.VideoItem;

import java.util.ArrayList;
import java.util.Collections;

public class FolderListFragment extends AbstractListFragment {
    /**
     * Null until the first load finishes, so sorting before then does nothing.
     */
    ArrayList<Folder> folders;
    public static RecyclerView recyclerView;
    public static FolderAdapter adapter;
    FrameLayout background;

    /**
     * Sorts by the key name + "_" + path, ignoring case, then rescans the list to find each key's
     * folder, which costs quadratic time. Example: folders (b, /x) and (A, /y) give the keys b_/x
     * and A_/y, which sort to A_/y then b_/x. Two folders with the same key each match both copies
     * of it, so each appears twice.
     */
    private ArrayList<Folder> buildSortedFolders(ArrayList<Folder> folders) {
        ArrayList<Folder> sortedFolders = new ArrayList<>();
        ArrayList<String> sortKeys = new ArrayList<>();
        for (int i = 0; i < folders.size(); i++) {
            sortKeys.add(folders.get(i).getName() + "_" + folders.get(i).getPath());
        }

        Collections.sort(sortKeys, String::compareToIgnoreCase);

        for (int i = 0; i < sortKeys.size(); i++) {
            String key = sortKeys.get(i);

            for (int j = 0; j < folders.size(); j++) {
                if (key.equals(folders.get(j).getName() + "_" + folders.get(j).getPath())) {

                    sortedFolders.add(folders.get(j));
                }
            }
        }
        return sortedFolders;
    }

    private ArrayList<Folder> buildSortedFoldersDescending(ArrayList<Folder> folders) {
        ArrayList<Folder> sortedFolders = buildSortedFolders(folders);
        // Reverses the ascending result, so case is ignored here too.
        Collections.reverse(sortedFolders);
        return sortedFolders;
    }

    private void loadFolders() {
        FolderLoader loader = new FolderLoader(getActivity());

        loader.load(new FolderLoadCallback() {
            @Override
            public void onError(Exception ex) {
                ex.printStackTrace();
            }

            @Override
            public void onItemsLoaded(ArrayList<VideoItem> items) {
                // cache
                AppState.getInstance().videoItems = items;

                // Replaces any earlier order with the builder's, so a sort chosen before a reload
                // is not kept.
                folders = FolderBuilder.buildFolders(items);
                adapter.setFolders(folders);
            }
        });
    }

    /**
     * from larger to smaller
     */
    private ArrayList<Folder> sortFoldersBySize() {
        // Not a copy: the bubble sort below reorders the folders field in place.
        ArrayList<Folder> sortedFolders = folders;
        // The strict less-than swaps only when the later folder has more videos, so folders with
        // equal counts keep their relative order. Example: counts 2, 5, 5 become 5, 5, 2.
        for (int i = 0; i < sortedFolders.size() - 1; i++)
            for (int j = 0; j < sortedFolders.size() - 1 - i; j++)
                if ( sortedFolders.get(j).getVideos().size() <  sortedFolders.get(j + 1).getVideos().size()) {
                    Collections.swap(sortedFolders, j, j+1);
                }
        return sortedFolders;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_folder_list, container,
                false);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        background = rootView.findViewById(R.id.fm_background);

        int horizontalSpacing = 3;
        // Both decorations apply and RecyclerView adds their offsets. A middle item gets left 6,
        // top 6, right 3 and bottom 3 pixels, and the last item gets 6 on every side.
        SpacingItemDecoration spacingDecoration = new SpacingItemDecoration(horizontalSpacing, 0);
        recyclerView.addItemDecoration(spacingDecoration);
        SpacingItemDecoration spacingItemDecoration = new SpacingItemDecoration(horizontalSpacing, 1);
        recyclerView.addItemDecoration(spacingItemDecoration);

        adapter  = new FolderAdapter(getActivity());

        recyclerView.setAdapter(adapter);

        int value =  AppSettings.getInstance(getActivity()).getThemeId();
        // Indices outside 0 to 9 fall back to 0, the first gradient.
        if (value < 0 || value > 9 ) value = 0;
        // Each index from 0 to 9 selects one gradient drawable, in order.
        if (value == 0){
            background.setBackgroundResource(R.drawable.gradient_one);
        }else {
            if (value == 1) background.setBackgroundResource(R.drawable.gradient_two);
            else if (value == 2) background.setBackgroundResource(R.drawable.gradient_three);
            else if (value == 3) background.setBackgroundResource(R.drawable.gradien_four);
            else if (value == 4) background.setBackgroundResource(R.drawable.gradient_five);
            else if (value == 5) background.setBackgroundResource(R.drawable.gradient_six);
            else if (value == 6) background.setBackgroundResource(R.drawable.gradient_seven);
            else if (value == 7) background.setBackgroundResource(R.drawable.gradient_eight);
            else if (value == 8) background.setBackgroundResource(R.drawable.gradient_nine);
            else if (value == 9) background.setBackgroundResource(R.drawable.gradient_ten);
        }
        // Runs after the adapter is set, since the callback writes straight to the static adapter.
        loadFolders();

        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public void sortByName() {
        if (folders != null && folders.size() > 0) {
            final ArrayList<Folder> sortedFolders = buildSortedFolders(folders);

            this.folders = sortedFolders;
            adapter.setFolders(sortedFolders);
        }
    }

    @Override
    public void sortByDuration() {
        if (folders != null && folders.size() > 0) {
            // Orders by the number of videos per folder, most first, not by any duration value.
            final ArrayList<Folder> sortedFolders = sortFoldersBySize();

            folders = sortedFolders;
            adapter.setFolders(sortedFolders);
        }
    }

    @Override
    public void sortReversed() {
        if (folders != null && folders.size() > 0) {
            final ArrayList<Folder> sortedFolders = buildSortedFoldersDescending(folders);

            this.folders = sortedFolders;
            adapter.setFolders(sortedFolders);
        }
    }

}
