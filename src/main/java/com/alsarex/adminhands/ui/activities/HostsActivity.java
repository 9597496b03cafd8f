package com.alsarex.adminhands.ui.activities;

import android.app.Dialog;
import android.os.Bundle;

import app.ui.hints.HintDialogListener;

import app.ui.hosts.HostsFragment;

import com.alsarex.adminhands.R;
import com.alsarex.adminhands.helpers.RatingHelper;
import com.stepstone.apprating.listener.RatingDialogListener;

import app.util3.DialogHelper;

import me.syvavik.common.ui.ProtectedFragmentActivity;

public class HostsActivity extends ProtectedFragmentActivity implements RatingDialogListener {
    public int hintStep;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored style name is resolved at runtime and must be applied before setContentView.
        if (DialogHelper.getStringPreference(this, "AppTheme") == null) {
            setTheme(R.style.AppTheme);
        } else {
            setTheme(getResources().getIdentifier(DialogHelper.getStringPreference(this, "AppTheme"), "style", getPackageName()));
        }

        setContentView(R.layout.activity_def);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new HostsFragment()).commit();
        }

        // The first login turns the hints on; they are shown once, a tap at a time.
        if (DialogHelper.getBooleanPreference(this, "isHintEnabled")) {
            DialogHelper.putBooleanPreference(this, "isHintEnabled", false);
            Dialog hints = new Dialog(this);
            hints.setContentView(R.layout.dialog_hints);
            hints.findViewById(R.id.hints).setOnClickListener(new HintDialogListener(this, hints));
            hints.show();
        }
    }

    /**
     * The rating prompt's answer: a good rating opens the store page, a lower one a feedback
     * mail (no address is known, the user types it); either way it is not asked again.
     */
    @Override
    public void onPositiveButtonClicked(int rate, String comment) {
        if (rate >= RatingHelper.minRate) {
            RatingHelper.openMarket(this);
        } else {
            RatingHelper.sendEmail(this, "", comment);
        }
        RatingHelper.disable(this);
    }

    /** "Never": the prompt is not shown again. */
    @Override
    public void onNegativeButtonClicked() {
        RatingHelper.disable(this);
    }

    /** "Later": the launch count starts again. */
    @Override
    public void onNeutralButtonClicked() {
        RatingHelper.setToNull(this);
    }
}
