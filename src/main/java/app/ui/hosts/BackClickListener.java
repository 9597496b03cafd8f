/*
 * Back-button handler for the purchases screen header; it closes the screen by finishing the
 * hosting activity.
 */
package app.ui.hosts;

import android.view.View;

public class BackClickListener implements View.OnClickListener {
    private final PurchasesFragment fragment;

    public BackClickListener(PurchasesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.getActivity().finish();
    }
}
