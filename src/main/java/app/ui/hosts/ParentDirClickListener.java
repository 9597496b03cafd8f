/*
 * Click handler that moves the FTP browser up one level by passing the relative path .. to
 * FtpFragment.changeDirectory.
 */
package app.ui.hosts;

import android.view.View;

// Navigate to the parent folder.
final class ParentDirClickListener implements View.OnClickListener {
    private final FtpFragment fragment;

    ParentDirClickListener(FtpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.changeDirectory("..");
    }
}
