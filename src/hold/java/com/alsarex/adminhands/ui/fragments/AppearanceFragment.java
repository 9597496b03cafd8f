/*
 * Shows a settings list for a console's theme, font size, background colour, foreground colour and
 * buffer size, with the values kept in AppPrefs. reloadSettings reads the stored values, builds a
 * fresh KeyMenuAdapter with one row per setting and sets it on the list. A touch on a row looks up
 * that row's KeyMenuItem and runs its click listener. Each listener opens a list dialog, choice
 * dialog or colour popup. On a pick it writes the value back to AppPrefs and calls reloadSettings
 * so the row text shows the new value, while the theme rows hand their option index to
 * ThemeListener.
 */
package com.alsarex.adminhands.ui.fragments;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.shared.core.ui.listeners.AppearanceBackListener;
import app.shared.core.ui.listeners.ThemeListener;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alsarex.adminhands.R;
import com.alsarex.adminhands.ui.dialogs.ColorPopup;

import common.util.core.AppPrefs;
import common.util.core.RecyclerItemClickListener;
import common.util.core.dialogs.ChoiceDialog;
import common.util.core.dialogs.ListDialog;
import app.util.menu.KeyMenuAdapter;
import app.util.menu.KeyMenuItem;

import me.syvavik.common.widgets.HeaderBar;

public class AppearanceFragment extends Fragment {
    /**
     * Passed as the first KeyMenuItem argument for every row in this screen.
     */
    public static final int UNSET = 0;

    @BindView(R.id.header)
    public HeaderBar mHeaderBar;

    @BindView(R.id.list)
    public RecyclerView mList;

    /**
     * Replaced by a new adapter on every reloadSettings call, and itemClickListener always reads
     * from whichever adapter is current.
     */
    public KeyMenuAdapter menuAdapter;
    public RecyclerView.LayoutManager layoutManager;

    /**
     * These four fields cache the prefs as read by the last reloadSettings; the colours are held
     * as "#RRGGBB" strings, not as ints.
     */
    public int fontSize;
    public int bufferSize;
    public String fgColor;
    public String bgColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_appearance, container, false);
        // Binding has to come first, because every following line uses mHeaderBar or mList.
        ButterKnife.bind(this, view);
        mHeaderBar.setOnBackClickListener(new AppearanceBackListener(this));
        layoutManager = new LinearLayoutManager(this.getActivity());
        mList.setHasFixedSize(true);
        mList.setLayoutManager(layoutManager);
        mList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Touches are resolved against menuAdapter, which reloadSettings fills on the next line,
        // before the view is returned and can receive any touch.
        mList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), itemClickListener));
        reloadSettings();
        return view;
    }

    /**
     * The touched position indexes menuAdapter.items directly, so position 0 runs the theme
     * listener, 1 font size, and so on in the order reloadSettings adds the rows.
     */
    public RecyclerItemClickListener.OnItemClickListener itemClickListener = new RecyclerItemClickListener.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            KeyMenuItem item = menuAdapter.items.get(position);
            item.clickListener.onClick(view);
        }
    };

    public View.OnClickListener themeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppearanceFragment fragment = AppearanceFragment.this;
            KeyMenuAdapter themeAdapter = new KeyMenuAdapter(fragment.getActivity());
            // Each option's index i in appearance_theme_options goes to its ThemeListener, so
            // reordering that array changes which index each row passes on.
            String[] themes = fragment.getResources().getStringArray(R.array.appearance_theme_options);
            for (int i = 0; i < themes.length; i++) {
                themeAdapter.items.add(new KeyMenuItem(UNSET, themes[i], new ThemeListener(fragment, i)));
                themeAdapter.notifyDataSetChanged();
            }
            ListDialog.Builder builder = new ListDialog.Builder(fragment.getActivity());
            builder.title = fragment.getString(R.string.appearance_theme);
            builder.adapter = themeAdapter;
            new ListDialog(builder).show();
        }
    };
    public View.OnClickListener fontSizeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The current fontSize is passed along with 6 and 36. A choice is stored under
            // consoleFontSize, then the dialog closes and the rows are rebuilt; cancel only closes
            // the dialog.
            ChoiceDialog.show(AppearanceFragment.this.getActivity(), new ChoiceDialog.ChoiceListener() {
                @Override
                public void onChoiceSelected(AlertDialog dialog, int value) {
                    AppPrefs.putInt(AppearanceFragment.this.getActivity(), "consoleFontSize", value);
                    dialog.dismiss();
                    AppearanceFragment.this.reloadSettings();
                }

                @Override
                public void onCancel(AlertDialog dialog) {
                    dialog.dismiss();
                }
            },6, 36, fontSize);
        }
    };
    public View.OnClickListener bgColorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentActivity activity = AppearanceFragment.this.getActivity();
            // bgColor always comes from reloadSettings as "#RRGGBB", so parseColor yields a fully
            // opaque colour; any alpha in the stored pref does not reach the popup.
            int currentColor = Color.parseColor(AppearanceFragment.this.bgColor);
            ColorPopup.ColorListener listener = new ColorPopup.ColorListener() {
                @Override
                public void onColorSelected(int color) {
                    // The full int from the popup is stored, but reloadSettings shows only its low
                    // 24 bits.
                    AppPrefs.putInt(AppearanceFragment.this.getActivity(), "consoleBg", color);
                    AppearanceFragment.this.reloadSettings();
                }
            };
            ColorPopup popup = new ColorPopup();
            popup.initialColor = currentColor;
            popup.colorListener = listener;
            popup.show(activity.getSupportFragmentManager(), "color_dialog");
        }
    };
    public View.OnClickListener fgColorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentActivity activity = AppearanceFragment.this.getActivity();
            // Works like the background path, but reads fgColor and stores under consoleFg.
            int currentColor = Color.parseColor(AppearanceFragment.this.fgColor);
            ColorPopup.ColorListener listener = new ColorPopup.ColorListener() {
                @Override
                public void onColorSelected(int color) {
                    AppPrefs.putInt(AppearanceFragment.this.getActivity(), "consoleFg", color);
                    AppearanceFragment.this.reloadSettings();
                }
            };
            ColorPopup popup = new ColorPopup();
            popup.initialColor = currentColor;
            popup.colorListener = listener;
            popup.show(activity.getSupportFragmentManager(), "color_dialog");
        }
    };
    public View.OnClickListener bufferSizeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The current bufferSize is passed along with 100 and 100000. A choice is stored under
            // consoleBufferSize and the rows are rebuilt.
            ChoiceDialog.show(AppearanceFragment.this.getActivity(), new ChoiceDialog.ChoiceListener() {
                @Override
                public void onChoiceSelected(AlertDialog dialog, int value) {
                    AppPrefs.putInt(AppearanceFragment.this.getActivity(), "consoleBufferSize", value);
                    dialog.dismiss();
                    AppearanceFragment.this.reloadSettings();
                }

                @Override
                public void onCancel(AlertDialog dialog) {
                    dialog.dismiss();
                }
            },100, 100000, bufferSize);
        }
    };

    /**
     * Needs mList to be bound because it ends by setting the adapter on it. It runs on view
     * creation and again after every stored choice, each time building a whole new adapter instead
     * of updating the old one.
     */
    public final void reloadSettings() {
        fontSize = AppPrefs.getInt(getActivity(), "consoleFontSize", 10);
        bufferSize = AppPrefs.getInt(getActivity(), "consoleBufferSize", 1000);
        // The mask keeps only the RGB bytes. For example, the default 0xFF000000 & 0xFFFFFF is 0,
        // which %06X pads to "#000000", and the fg default 0xFFCCCCCC gives "#CCCCCC".
        bgColor = String.format("#%06X", (AppPrefs.getInt(getActivity(), "consoleBg", 0xFF000000) & 0xFFFFFF));
        fgColor = String.format("#%06X", (AppPrefs.getInt(getActivity(), "consoleFg", 0xFFCCCCCC) & 0xFFFFFF));

        menuAdapter = new KeyMenuAdapter(getActivity(), R.layout.item_menu_settings);
        // The theme row has no current-value text. The other four rows pass their value through
        // appearance_current, for example "10" for the default font size.
        menuAdapter.items.add(new KeyMenuItem(UNSET, R.string.appearance_theme, themeClickListener));
        menuAdapter.notifyDataSetChanged();
        menuAdapter.items.add(new KeyMenuItem(UNSET, R.string.appearance_font_size, getString(R.string.appearance_current, String.valueOf(fontSize)), fontSizeClickListener));
        menuAdapter.notifyDataSetChanged();
        menuAdapter.items.add(new KeyMenuItem(UNSET, R.string.appearance_bg_color, getString(R.string.appearance_current, bgColor), bgColorClickListener));
        menuAdapter.notifyDataSetChanged();
        menuAdapter.items.add(new KeyMenuItem(UNSET, R.string.appearance_fg_color, getString(R.string.appearance_current, fgColor), fgColorClickListener));
        menuAdapter.notifyDataSetChanged();
        menuAdapter.items.add(new KeyMenuItem(UNSET, R.string.appearance_buffer_size, getString(R.string.appearance_current, String.valueOf(bufferSize)), bufferSizeClickListener));
        menuAdapter.notifyDataSetChanged();
        mList.setAdapter(menuAdapter);
    }
}
