/*
 * Shows a live, filtered view of the videos already held in app.videoItems. The whole filter runs
 * again after every edit of the search field, and the matches go to a VideoAdapter.
 */
package com.norvano.videoplayer.mxplayer.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.norvano.videoplayer.mxplayer.R;
import com.norvano.videoplayer.mxplayer.adapter.VideoAdapter;
import com.norvano.videoplayer.mxplayer.customizeUI.WrapContentLinearLayoutManager;
import com.norvano.videoplayer.mxplayer.model.VideoItem;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists the loaded videos whose titles contain the typed text, ignoring case.
 */
public class SearchActivity extends BaseServiceActivity {
    VideoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        RecyclerView results = findViewById(R.id.recyclerView);
        results.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new VideoAdapter(this);
        results.setAdapter(adapter);
        EditText searchField = findViewById(R.id.search_field);
        // Only afterTextChanged acts, and it gets the full text, so each edit filters from scratch
        // rather than narrowing the previous result.
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
        // An empty query matches every titled video, since every string contains the empty string,
        // so the screen opens listing them all.
        search("");
    }

    private void search(String text) {
        // The query is trimmed and lowered with Locale.ROOT, so " Beach " matches the title "My
        // beach trip" whatever the device locale.
        String query = text.trim().toLowerCase(Locale.ROOT);
        ArrayList<VideoItem> found = new ArrayList<>();
        for (VideoItem video : app.videoItems) {
            // Videos without a title never match.
            if (video.getTitle() != null && video.getTitle().toLowerCase(Locale.ROOT).contains(query)) {
                found.add(video);
            }
        }
        adapter.setVideos(found);
    }
}
