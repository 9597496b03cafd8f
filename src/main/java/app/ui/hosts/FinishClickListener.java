/*
 * Finishes the password generator's host activity on click. getActivity() is not null-checked, so
 * the fragment must still be attached.
 */
package app.ui.hosts;

import android.view.View;

public class FinishClickListener implements View.OnClickListener {
    public final PasswordGeneratorFragment owner;

    public FinishClickListener(PasswordGeneratorFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.getActivity().finish();
    }
}
