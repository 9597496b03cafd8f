/*
 * Shows a two-row menu for picking the light or dark app theme and applies a choice by saving it
 * and restarting the app task. onCreateView builds the header, the list and its adapter, and a tap
 * on a row is routed by index to the click listener stored in that row's KeyMenuItem. Each theme
 * listener stores its value under the "AppTheme" preference and relaunches HostsActivity as the
 * root of a new task, but only when the stored value differs, so choosing the theme already in use
 * does nothing.
 */
package com.alsarex.adminhands.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.client.app.ui.listeners.ThemeBackClickListener;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alsarex.adminhands.R;
import com.alsarex.adminhands.ui.activities.HostsActivity;

import common.android.core.AppPrefs;
import common.android.core.RecyclerItemClickListener;
import app.util.menu.KeyMenuAdapter;
import app.util.menu.KeyMenuItem;

import me.syvavik.common.widgets.HeaderBar;

public class ThemeFragment extends Fragment {

    @BindView(R.id.header)
    public HeaderBar mHeaderBar;

    @BindView(R.id.list)
    public RecyclerView mList;

    public RecyclerView.LayoutManager layoutManager;

    public KeyMenuAdapter menuAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_theme, container, false);

        ButterKnife.bind(this, view);

        mHeaderBar.setOnBackClickListener(new ThemeBackClickListener(this));

        layoutManager = new LinearLayoutManager(getActivity());

        mList.setHasFixedSize(true);
        mList.setLayoutManager(layoutManager);
        mList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Row taps go through the touch listener, which calls the KeyMenuItem's own listener. The
        // index matches the order of items added below.
        mList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), itemTouchListener));

        menuAdapter = new KeyMenuAdapter(getActivity(), R.layout.item_menu_settings);

        menuAdapter.items.add(new KeyMenuItem(0, R.string.theme_white, getString(R.string.theme_white_description), lightThemeClickListener));
        menuAdapter.notifyDataSetChanged();
        menuAdapter.items.add(new KeyMenuItem(0, R.string.theme_black, getString(R.string.theme_black_description), darkThemeClickListener));
        menuAdapter.notifyDataSetChanged();

        mList.setAdapter(menuAdapter);

        return view;
    }


    public RecyclerItemClickListener.OnItemClickListener itemTouchListener = new RecyclerItemClickListener.OnItemClickListener() {

        @Override
        public void onItemClick(View _view, int position) {
            // The position indexes menuAdapter.items directly, so a tap on row 1 calls
            // darkThemeClickListener.
            KeyMenuItem menuItem = menuAdapter.items.get(position);
            menuItem.clickListener.onClick(_view);
        }
    };

    public View.OnClickListener lightThemeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View _view) {
            String currentTheme = AppPrefs.getPrefString(getActivity(), "AppTheme");
            // A missing preference counts as a different theme, so the first choice made with no
            // saved value always saves it and restarts.
            if (currentTheme == null || !currentTheme.equals("AppThemeLight")) {
                AppPrefs.setPrefString(getActivity(), "AppTheme", "AppThemeLight");

                Intent restartIntent = new Intent(getActivity(), HostsActivity.class);
                // makeRestartActivityTask clears the current task and starts HostsActivity as its
                // root, so no screen opened before the change stays open.
                Intent mainIntent = Intent.makeRestartActivityTask(restartIntent.getComponent());
                startActivity(mainIntent);
            }
        }
    };

    public View.OnClickListener darkThemeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View _view) {
            String currentTheme = AppPrefs.getPrefString(getActivity(), "AppTheme");
            // The dark theme is stored as the value "AppTheme", the same string as the preference
            // key, and the light theme as "AppThemeLight".
            if (currentTheme == null || !currentTheme.equals("AppTheme")) {
                AppPrefs.setPrefString(getActivity(), "AppTheme", "AppTheme");

                Intent restartIntent = new Intent(getActivity(), HostsActivity.class);
                Intent mainIntent = Intent.makeRestartActivityTask(restartIntent.getComponent());
                startActivity(mainIntent);
            }
        }
    };

}
