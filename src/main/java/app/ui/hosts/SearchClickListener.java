/*
 * On click, reads the current text of the login fragment's password field and passes it to the
 * fragment's checkPassword.
 */
package app.ui.hosts;

import android.view.View;

public final class SearchClickListener implements View.OnClickListener {

    public final LoginFragment fragment;

    public SearchClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        String pwd = fragment.passwordEdit.getText().toString();
        fragment.checkPassword(pwd);
    }
}
