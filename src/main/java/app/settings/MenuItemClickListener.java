/*
 * Routes a tap on a row of the fragment's menu list to the click listener held by that row's
 * KeyMenuItem.
 */
package app.settings;

import android.view.View;

import app.util.menu.KeyMenuAdapter;
import app.util.menu.KeyMenuItem;
import app.util.ItemClickListener;

public final class MenuItemClickListener implements ItemClickListener.OnItemClickListener {
    public final BaseSettingsFragment fragment;

    public MenuItemClickListener(BaseSettingsFragment baseSettingsFragment) {
        this.fragment = baseSettingsFragment;
    }

    @Override // app.util.ItemClickListener.OnItemClickListener
    public final void onItemClick(View view, int pos) {
        KeyMenuAdapter menuAdapter = this.fragment.menuAdapter;
        KeyMenuItem keyMenuItem = menuAdapter.getItem(pos);
        // A null item, or an item without a listener, makes the tap a no-op.
        if (keyMenuItem != null) {
            View.OnClickListener onClickListener = keyMenuItem.getOnClickListener();
            if (onClickListener != null) {
                // The tapped row view is forwarded, so the item's own listener receives the same
                // view.
                onClickListener.onClick(view);
            }
        }
    }
}
