/*
 * Click handler that asks the hosts fragment to open the password generator activity through its
 * openActivity helper. It keeps no state besides that fragment reference.
 */
package app.ui.hosts;

import android.view.View;

import com.alsarex.adminhands.ui.activities.PasswordGeneratorActivity;

public final class OpenPasswordGeneratorListener implements View.OnClickListener {

    public final HostsFragment fragment;

    public OpenPasswordGeneratorListener(HostsFragment fragment) {
        this.fragment = fragment;
    }

    // Open Password generator
    @Override
    public void onClick(View v) {
        fragment.openActivity(PasswordGeneratorActivity.class);
    }
}
