package app.ui.hosts;

import android.view.View;

/**
 * The add button opens the menu of the three add buttons over a shaded background, or closes it.
 */
public final class ToggleFabMenuClickListener implements View.OnClickListener {
    public final HostsFragment fragment;

    public ToggleFabMenuClickListener(HostsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        HostsFragment fragment = this.fragment;
        if (fragment.isModeActive) {
            fragment.collapseFabMenu();
            fragment.isModeActive = false;
        } else {
            fragment.addGroupButton.show();
            fragment.addHostButton.show();
            fragment.addLocalButton.show();
            fragment.addButton.startAnimation(fragment.addToCloseAnim);
            fragment.fabMenuBackground.setVisibility(View.VISIBLE);
            fragment.fabMenuBackground.startAnimation(fragment.showAnim);
            fragment.isModeActive = true;
        }
    }
}
