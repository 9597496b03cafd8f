/*
 * Hosts a host-picking screen opened for a result. It applies the stored or default theme, marks
 * the result as cancelled, and on first start adds a PickHostFragment to the container. Back
 * presses go to the fragment's finish2 when it implements Finishable, otherwise the activity
 * finishes with whatever result is set.
 */
package com.alsarex.adminhands.ui.activities;

import android.os.Bundle;

import app.callback.Finishable;
import app.ui.hosts.PickHostFragment;

import com.alsarex.adminhands.R;

import app.util3.DialogHelper;

import me.syvavik.common.ui.ProtectedFragmentActivity;

public class PickHostActivity extends ProtectedFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DialogHelper.getStringPreference(this, "AppTheme") == null) {
            setTheme(R.style.AppTheme);
        } else {
            setTheme(getResources().getIdentifier(DialogHelper.getStringPreference(this, "AppTheme"), "style", getPackageName()));
        }

        // 0 equals RESULT_CANCELED, so the caller gets a cancelled result unless a later setResult
        // call replaces it.
        setResult(0);
        setContentView(R.layout.activity_def);
        // A restored activity already has its fragment back from the fragment manager.
        if (savedInstanceState == null) {

            getSupportFragmentManager().beginTransaction().add(R.id.container, new PickHostFragment()).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {

        // Lets the fragment close the screen itself.
        if(getSupportFragmentManager().findFragmentById(R.id.container) instanceof Finishable){
            Finishable finish = (Finishable) getSupportFragmentManager().findFragmentById(R.id.container);

            if (finish != null) {
                finish.finish2();
            } else {
                finish();
            }
        }
        else{
            finish();
        }
    }

}
