/*
 * Connects four HostsFragment-style fields of InformationFragment to required views by id, cast to
 * their declared types. unbind nulls those fields and drops the target.
 */
package com.alsarex.adminhands.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alsarex.adminhands.R;

import me.syvavik.common.widgets.HeaderBar;

public class InformationFragment_ViewBinding implements Unbinder {
    private InformationFragment target;

    public InformationFragment_ViewBinding(InformationFragment target, View source) {
        this.target = target;
        target.mHeaderBar = Utils.castView(Utils.findRequiredView(source, R.id.header, "field 'mHeaderBar'"), R.id.header, "field 'mHeaderBar'", HeaderBar.class);
        target.buttonRate = Utils.castView(Utils.findRequiredView(source, R.id.buttonRate, "field 'buttonRate'"), R.id.buttonRate, "field 'buttonRate'", Button.class);
        target.buttonShare = Utils.castView(Utils.findRequiredView(source, R.id.buttonShare, "field 'buttonShare'"), R.id.buttonShare, "field 'buttonShare'", Button.class);
        target.txtVersionName = Utils.castView(Utils.findRequiredView(source, R.id.textVersionName, "field 'txtVersionName'"), R.id.textVersionName, "field 'txtVersionName'", TextView.class);
    }

    @Override
    public void unbind() {
        InformationFragment target = this.target;
        // There is no guard here: a second call reads a null target and throws
        // NullPointerException.
        this.target = null;
        target.mHeaderBar = null;
        target.buttonRate = null;
        target.buttonShare = null;
        target.txtVersionName = null;
    }
}
