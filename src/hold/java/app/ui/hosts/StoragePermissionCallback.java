/*
 * Handles the answer to a storage permission request for the logs screen. When permission is
 * granted, it saves the logs. If FileChooser still reports that a permission is needed, it first
 * asks again through SaveLogsPermissionListener. A permanent denial opens the app settings, and a
 * plain denial does nothing.
 */
package app.ui.hosts;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.billing.FileChooser;
import app.billing.PermissionHelper;

import java.lang.ref.WeakReference;

public class StoragePermissionCallback implements PermissionHelper.PermissionListener {

    public final LogsFragment fragment;

    public StoragePermissionCallback(LogsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDenied() {
    }

    @Override
    public void onGranted() {
        LogsFragment logsFragment = fragment;
        WeakReference<Context> reference = new WeakReference<>(logsFragment.getContext());
        Context context = reference.get();
        // Nothing is saved when the context has been collected or when LogsFragment had no
        // activity to build its file observer in onCreateView.
        if (context != null && logsFragment.fileObserver != null) {
            if (FileChooser.needsPermission(context)) {
                FragmentActivity activity = logsFragment.getActivity();
                if (activity != null) {
                    PermissionHelper.request(activity, new SaveLogsPermissionListener(logsFragment, reference));
                }
            } else {
                logsFragment.saveLogs(reference);
            }
        }
    }

    @Override
    public void onPermanentlyDenied() {
        PermissionHelper.openSettings(fragment.getActivity());
    }
}
