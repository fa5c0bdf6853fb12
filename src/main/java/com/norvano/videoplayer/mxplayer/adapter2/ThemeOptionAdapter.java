/*
 * Adapter for theme options backed by IconItem. Only the item whose id equals the selected id
 * shows a check icon, coloured green. The selected id comes from AppSettings at construction. A
 * tap updates it, rebinds every row through setOptions, and stores it with setThemeId, the same
 * setter ThemeChoiceAdapter uses, so both adapters share one stored id.
 */
package com.norvano.videoplayer.mxplayer.adapter2;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvano.videoplayer.mxplayer.R;
import com.norvano.videoplayer.mxplayer.kxUtil.AppSettings;

import java.util.ArrayList;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class ThemeOptionAdapter extends RecyclerView.Adapter<ThemeOptionAdapter.ThemeOptionViewHolder> {


    ArrayList<IconItem> themes = new ArrayList<>();
    /**
     * Compared with IconItem ids, not positions.
     */
    int selectedId = 0;
    Activity activity;

    AppSettings themePreferences;

    public ThemeOptionAdapter(Activity activity) {
        this.activity = activity;
        themePreferences = new AppSettings(activity);
        selectedId = themePreferences.getThemeId();

    }

    @Override
    public int getItemCount() {

        return themes.size();
    }

    @Override
    public ThemeOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_choice_item, null);
        return new ThemeOptionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ThemeOptionViewHolder holder, int position) {

        final IconItem item = themes.get(position);

        Log.d("themchoiceadapter","adapter");

        holder.background.setBackgroundResource(item.getBackgroundRes());
        // The white colour applies only to icons that the next line hides.
        holder.checkIcon.setColor((item.getId() == selectedId) ? Color.GREEN : Color.WHITE);
        // INVISIBLE rather than GONE keeps each row the same size.
        holder.checkIcon.setVisibility((item.getId() == selectedId) ? View.VISIBLE : View.INVISIBLE);


        holder.rootView.setOnClickListener(v -> {
            selectedId = item.getId();
            // Passing the adapter's own list is allowed because setOptions copies it before
            // clearing.
            setOptions(themes);

            // Saved after the refresh through the same setter used for gradient themes.
            themePreferences.setThemeId(item.getId());
        });

    }

    public void setOptions(ArrayList<IconItem> newItems) {
        if (newItems == null) {
            newItems = new ArrayList<>();
        }
        // The copy has to come before clear(); when newItems is the themes field itself, clearing
        // first would lose every item.
        ArrayList<IconItem> copyItems = new ArrayList<>(newItems);
        if (themes.size() != 0) {
            themes.clear();
        }
        themes.addAll(copyItems);
        // Rebinding every row moves the check from the old selection to the new one.
        notifyDataSetChanged();
    }

    public class ThemeOptionViewHolder extends RecyclerView.ViewHolder {


        View rootView;
        protected ImageView background;
        protected MaterialIconView checkIcon;



        public ThemeOptionViewHolder(View v) {
            super(v);
            rootView = v;
            background = (ImageView) v.findViewById(R.id.layout_root);
            checkIcon = (MaterialIconView) v.findViewById(R.id.btn_choice);


        }
    }
}
