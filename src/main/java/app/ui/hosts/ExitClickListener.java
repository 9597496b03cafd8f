/*
 * Click handler for the exit control of the FTP screen. It shows a yes/no question with the
 * exit_attempt text, and DisconnectConfirmListener acts on the answer.
 */
package app.ui.hosts;

import android.view.View;

import app.util.dialog.SimpleDialog;

import com.alsarex.adminhands.R;

@SuppressWarnings("ConstantConditions")
final class ExitClickListener implements View.OnClickListener {
    private final FtpFragment fragment;

    ExitClickListener(FtpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        FtpFragment fragment = this.fragment;
        SimpleDialog.showQuestion(fragment.getActivity(), R.string.exit_attempt,
                new DisconnectConfirmListener(fragment));
    }
}
