/*
 * Shows the information screen: a header whose back button finishes the activity, a version label,
 * and rate and share buttons. Each button's click listener is given this fragment.
 * tryStartActivity starts an intent and reports failure as false instead of throwing when no
 * activity can handle it.
 */
package app.ui.hosts;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alsarex.adminhands.R;

import me.syvavik.common.widgets.HeaderBar;

public class InformationFragment extends Fragment {
    HeaderBar headerBar;

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_information, container, false);
        headerBar = (HeaderBar) rootView.findViewById(com.alsarex.adminhands.R.id.header);
        Button rateButton = (Button) rootView.findViewById(R.id.buttonRate);
        Button shareButton = (Button) rootView.findViewById(R.id.buttonShare);
        TextView textVersionName = (TextView) rootView.findViewById(R.id.textVersionName);

        headerBar.setOnBackClickListener(new ActivityFinishClickListener(this));
        // The label is the localized version_name prefix followed by a fixed version text.
        textVersionName.setText(getString(R.string.version_name) + " 3.2.4");

        rateButton.setOnClickListener(new RateAppClickListener(this));
        shareButton.setOnClickListener(new ShareAppClickListener(this));

        return rootView;
    }

    /** Returns true if the activity was started */
    public final boolean tryStartActivity(Intent intent) {
        // Only ActivityNotFoundException becomes false here; any other exception from
        // startActivity still propagates to the caller.
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
