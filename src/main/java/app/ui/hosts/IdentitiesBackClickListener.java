package app.ui.hosts;

import android.view.View;

/**
 * Header back button of the identities list: closes its activity.
 */
public final class IdentitiesBackClickListener implements View.OnClickListener {
    public final IdentitiesFragment fragment;

    public IdentitiesBackClickListener(IdentitiesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }
    }
}
