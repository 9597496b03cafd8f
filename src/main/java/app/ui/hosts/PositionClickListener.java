/*
 * Holds the adapter and the row position captured when the listener was made. On click it passes
 * that position to the identities fragment's confirmRemove, without checking the list size.
 */
package app.ui.hosts;

import android.view.View;

/**
 * Asks to remove the identity at the given adapter position.
 */
public class PositionClickListener implements View.OnClickListener {

    public final IdentitiesFragment.IdentitiesAdapter holder;
    public final int position;

    public PositionClickListener(IdentitiesFragment.IdentitiesAdapter holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        IdentitiesFragment fragment = holder.getIdentitiesFragment();
        fragment.confirmRemove(position);
    }
}
