/*
 * Copies the text in the password generator's field to the system clipboard as plain text labelled
 * "password", then confirms with a short toast.
 */
package app.ui.hosts;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.alsarex.adminhands.R;

public final class CopyPasswordListener implements View.OnClickListener {
    public final PasswordGeneratorFragment fragment;

    public CopyPasswordListener(PasswordGeneratorFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        PasswordGeneratorFragment fragment = this.fragment;

        // The fragment must be attached here, because getActivity() supplies both the clipboard
        // service and the toast context.
        ClipboardManager clipboardManager = (ClipboardManager) fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        String password = fragment.passwordField.getText().toString();
        ClipData clipData = ClipData.newPlainText("password", password);
        clipboardManager.setPrimaryClip(clipData);

        Toast.makeText(fragment.getActivity(), R.string.password_copied, Toast.LENGTH_SHORT).show();
    }
}
