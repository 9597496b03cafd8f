package app.ui.hosts;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * "Save" in the logs menu: writes the log text to a file the user picks.
 */
public final class SaveLogsClickListener implements View.OnClickListener {
    public final LogsFragment fragment;

    public SaveLogsClickListener(LogsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.saveLogs(new WeakReference<Context>(fragment.getActivity()));
    }
}
