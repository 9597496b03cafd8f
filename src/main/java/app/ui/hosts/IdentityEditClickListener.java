/*
 * Opens the editor for one identity. On click it starts IdentityEditActivity from the fragment
 * reached through the adapter, with the identity's record id in the "id" extra.
 */
package app.ui.hosts;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.identity.Identity;

import com.alsarex.adminhands.ui.activities.IdentityEditActivity;

public class IdentityEditClickListener implements View.OnClickListener
{
    public final IdentitiesFragment.IdentitiesAdapter holder;
    public final Identity identity;

    public IdentityEditClickListener(
            IdentitiesFragment.IdentitiesAdapter holder,
            Identity identity
    ) {
        this.holder = holder;
        this.identity = identity;
    }

    @Override
    public void onClick(View v)
    {
        // A null identity makes the click do nothing, so no editor opens without a record id.
        if (identity != null) {
            Fragment fragment = this.holder.getIdentitiesFragment();
            Intent intent = new Intent(fragment.getActivity(), IdentityEditActivity.class);
            intent.putExtra("id", identity.recordId);
            fragment.startActivity(intent);
        }
    }
}
