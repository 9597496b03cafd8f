package app.ui.hints;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsarex.adminhands.R;
import com.alsarex.adminhands.ui.activities.HostsActivity;

/**
 * Drives the staged hint dialog; the current stage lives in the activity's hintStep, so it
 * survives across taps and is shared with the activity.
 */
public class HintDialogListener implements View.OnClickListener {

    public final HostsActivity activity;
    public final Dialog dialog;

    public HintDialogListener(HostsActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    // Each tap reveals the next group of hints; once all are shown the dialog closes.
    @Override
    public void onClick(final View v) {

        switch (activity.hintStep) {
            case 0:
                ImageView iv = dialog.findViewById(R.id.hint_actions_drawable);
                TextView tv = dialog.findViewById(R.id.hint_actions);
                tv.setVisibility(View.VISIBLE);
                iv.setVisibility(View.VISIBLE);
                activity.hintStep++;
                break;
            case 1:
                TextView cf = dialog.findViewById(R.id.hint_create_folders);
                TextView pt = dialog.findViewById(R.id.hint_ping);
                TextView pt2 = dialog.findViewById(R.id.hint_long_short_tap);
                ImageView ci = dialog.findViewById(R.id.hint_ping_drawable);
                ImageView cf_drawable = dialog.findViewById(R.id.hint_create_hosts_drawable);
                ImageView demo = dialog.findViewById(R.id.demo_hosts_drawable);
                // The tap-type hint is hidden with INVISIBLE, not GONE, so it keeps its space and
                // the layout does not shift when the next hints appear.
                pt2.setVisibility(View.INVISIBLE);
                cf.setVisibility(View.VISIBLE);
                pt.setVisibility(View.VISIBLE);
                ci.setVisibility(View.VISIBLE);
                cf_drawable.setVisibility(View.VISIBLE);
                demo.setVisibility(View.VISIBLE);
                activity.hintStep++;
                break;
            case 2:
            // Any step past 1 also dismisses, and hintStep is not advanced, so further taps keep
            // dismissing.
            default:
                dialog.dismiss();
                break;
        }
    }
}
