package app.ui.hosts;

import android.view.View;

/**
 * Header back button of the logs screen: acts as the system back key.
 */
public final class BackPressClickListener implements View.OnClickListener {
    public final LogsFragment fragment;

    public BackPressClickListener(LogsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().onBackPressed();
        }
    }
}
