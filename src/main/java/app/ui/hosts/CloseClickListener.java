/*
 * Click handler that closes the screen by finishing the activity hosting the FTP fragment, if it
 * has one.
 */
package app.ui.hosts;

import android.view.View;

public final class CloseClickListener implements View.OnClickListener {
    public final FtpFragment fragment;

    public CloseClickListener(FtpFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public final void onClick(View v) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }
    }
}
