package app.ui.hosts;

import android.app.Activity;
import android.view.View;

/**
 * The terminals list's back button: closes the screen.
 */
public final class FinishActivityClickListener2 implements View.OnClickListener {
    public final TerminalsFragment fragment;

    public FinishActivityClickListener2(TerminalsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
