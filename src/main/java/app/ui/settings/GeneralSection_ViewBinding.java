package app.ui.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alsarex.adminhands.R;

/**
 * Assigns the fields of GeneralSection and wires the key field's handlers. Each lookup is
 * required, so a missing id or wrong view type throws.
 */
public class GeneralSection_ViewBinding implements Unbinder {
    public GeneralSection_ViewBinding(final GeneralSection target, View source) {
        target.mRoot = Utils.findRequiredViewAsType(source, R.id.group_ssh, "field 'mRoot'", ViewGroup.class);
        target.mPort = Utils.findRequiredViewAsType(source, R.id.edit_ssh_port, "field 'mPort'", EditText.class);
        target.mLogin = Utils.findRequiredViewAsType(source, R.id.edit_ssh_login, "field 'mLogin'", EditText.class);
        target.mPassword = Utils.findRequiredViewAsType(source, R.id.edit_ssh_password, "field 'mPassword'", EditText.class);
        View focusChangeView;
        // One view serves both the field and the two handlers, so it is found once and then cast.
        focusChangeView = Utils.findRequiredView(source, R.id.edit_ssh_public_key, "field 'mPublicKey', method 'showPublicKeySelector', and method 'showPublicKeySelector'");
        target.mPublicKey = Utils.castView(focusChangeView, R.id.edit_ssh_public_key, "field 'mPublicKey'", EditText.class);
        // A click on a field that already has focus gives no focus change, so clicks call the
        // selector with true to reopen it. The debounce drops quick repeat clicks.
        focusChangeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showPublicKeySelector(true);
            }
        });
        // Focus loss passes false, and the selector then returns without showing anything.
        focusChangeView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View p0, boolean p1) {
                target.showPublicKeySelector(p1);
            }
        });
        target.mKeyPass = Utils.findRequiredViewAsType(source, R.id.edit_ssh_key_password, "field 'mKeyPass'", EditText.class);
        target.mSpinnerChooseProfile = Utils.findRequiredViewAsType(source, R.id.chooseProfileSsh, "field 'mSpinnerChooseProfile'", Spinner.class);
        target.mViewUsers = Utils.findRequiredViewAsType(source, R.id.host_edit_users, "field 'mViewUsers'", LinearLayout.class);
        target.mExecCheckBox = Utils.findRequiredViewAsType(source, R.id.exec_check_box, "field 'mExecCheckBox'", CheckBox.class);
        target.mInfoTextView = Utils.findRequiredViewAsType(source, R.id.info_text_view, "field 'mInfoTextView'", TextView.class);
    }

    /**
     * Nothing is released; the listeners stay attached after unbind.
     */
    @Override
    public void unbind() {

    }
}
