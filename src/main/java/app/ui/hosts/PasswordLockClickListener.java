package app.ui.hosts;

import android.text.InputType;
import android.view.View;

/**
 * Shows or hides the typed password; the tag tells whether it is hidden now.
 */
public final class PasswordLockClickListener implements View.OnClickListener {

    public final LoginFragment fragment;

    public PasswordLockClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (!(boolean) fragment.passwordEdit.getTag()) {
            fragment.passwordEdit.setTag(true);
            fragment.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            fragment.passwordEdit.setTag(false);
            fragment.passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        fragment.passwordEdit.setSelection(fragment.passwordEdit.length());
    }
}
