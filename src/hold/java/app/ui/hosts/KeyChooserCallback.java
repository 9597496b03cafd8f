/*
 * Receives the outcomes of a storage permission request made for a ConfirmDialog.
 * onPermissionRequested asks for the missing permissions. onUnavailable either continues the key
 * flow or saves the dialog, depending on the addNew flag fixed at construction.
 */
package app.ui.hosts;

import android.content.Context;
import android.text.TextUtils;

import com.alsarex.adminhands.R;

import app.billing.PermissionHelper;
import app.util.dialog.SimpleDialog;

public class KeyChooserCallback implements PermissionHelper.PermissionListener {
    public final ConfirmDialog fragment;
    /**
     * True sends onUnavailable into key choosing; false makes it save and finish.
     */
    public final boolean addNew;

    @Override
    public void onPermissionRequested() {
        PermissionHelper.requestMissingPermissions(this.fragment.getActivity());
    }

    @Override
    public void onUnavailable() {
        if(this.addNew) {
            ConfirmDialog fragment = this.fragment;
            // With an empty host, the key is chosen at once. With a host already entered, the user
            // first picks between replacing the key and deleting it in a dialog, and
            // ResetConfirmListener handles the answer.
            if(TextUtils.isEmpty(fragment.hostField.getText().toString().trim())) {
                fragment.chooseKey(true);
            }
            else {
                Context context = fragment.getContext();
                if (context != null) {
                    SimpleDialog.Builder builder = new SimpleDialog.Builder(context);
                    builder.cancelable = true;
                    builder.message = context.getString(R.string.host_edit_key_choose);
                    builder.showInput = false;
                    builder.listener = new ResetConfirmListener(fragment);
                    builder.showPositive = true;
                    builder.showNegative = true;
                    builder.positiveText = context.getString(R.string.host_edit_key_replace);
                    builder.negativeText = context.getString(R.string.host_edit_key_delete);
                    builder.build().show();
                }
            }
        }
        else {
            ConfirmDialog fragment2 = this.fragment;
            int defaultCode = ConfirmDialog.DEFAULT_CODE;
            fragment2.saveAndFinish();
        }
    }

    /**
     * Nothing is done when a rationale is shown.
     */
    @Override
    public void onRationaleShown() {

    }

    public KeyChooserCallback(ConfirmDialog fragment, boolean addNew) {
        super();
        this.fragment = fragment;
        this.addNew = addNew;
    }
}
