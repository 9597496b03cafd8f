/*
 * Connects the fields of HostEditFragment to views from its inflated layout by id. Each lookup is
 * required and cast to the field's declared type, so a missing or mistyped view fails during
 * binding. unbind nulls those fields and drops the target.
 */
package com.alsarex.adminhands.ui.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alsarex.adminhands.R;

import me.syvavik.common.widgets.HeaderBar;

public class HostEditFragment_ViewBinding implements Unbinder {
    private HostEditFragment target;

    /**
     * The strings passed to Utils only name the field in the error thrown when a view is missing
     * or of the wrong type.
     */
    public HostEditFragment_ViewBinding(HostEditFragment hostEditFragment, View view) {
        this.target = hostEditFragment;
        hostEditFragment.mHeaderBar = Utils.castView(Utils.findRequiredView(view, R.id.header, "field 'mHeaderBar'"), R.id.header, "field 'mHeaderBar'", HeaderBar.class);
        hostEditFragment.mEditGroup = Utils.castView(Utils.findRequiredView(view, R.id.edit_group, "field 'mEditGroup'"), R.id.edit_group, "field 'mEditGroup'", Spinner.class);
        hostEditFragment.mEditName = Utils.castView(Utils.findRequiredView(view, R.id.edit_name, "field 'mEditName'"), R.id.edit_name, "field 'mEditName'", EditText.class);
        hostEditFragment.mEditAddress = Utils.castView(Utils.findRequiredView(view, R.id.edit_address, "field 'mEditAddress'"), R.id.edit_address, "field 'mEditAddress'", EditText.class);
        hostEditFragment.mIsTelnet = Utils.castView(Utils.findRequiredView(view, R.id.edit_is_status_update_telnet, "field 'mIsTelnet'"), R.id.edit_is_status_update_telnet, "field 'mIsTelnet'", CheckBox.class);
        hostEditFragment.mSubgroupTelnet = Utils.castView(Utils.findRequiredView(view, R.id.subgroup_status_update, "field 'mSubgroupTelnet'"), R.id.subgroup_status_update, "field 'mSubgroupTelnet'", ViewGroup.class);
        hostEditFragment.mTelnetPort = Utils.castView(Utils.findRequiredView(view, R.id.edit_status_update_telnet_port, "field 'mTelnetPort'"), R.id.edit_status_update_telnet_port, "field 'mTelnetPort'", EditText.class);
        hostEditFragment.mSpinnerProtocol = Utils.castView(Utils.findRequiredView(view, R.id.spinner_protocol, "field 'mSpinnerProtocol'"), R.id.spinner_protocol, "field 'mSpinnerProtocol'", Spinner.class);
    }

    @Override
    public void unbind() {
        HostEditFragment hostEditFragment = this.target;
        // A repeated unbind returns quietly because target is already null.
        if (hostEditFragment == null) {
            return;
        }
        // Clearing target first makes any later unbind call a no-op.
        this.target = null;
        hostEditFragment.mHeaderBar = null;
        hostEditFragment.mEditGroup = null;
        hostEditFragment.mEditName = null;
        hostEditFragment.mEditAddress = null;
        hostEditFragment.mIsTelnet = null;
        hostEditFragment.mSubgroupTelnet = null;
        hostEditFragment.mTelnetPort = null;
        hostEditFragment.mSpinnerProtocol = null;
    }
}
