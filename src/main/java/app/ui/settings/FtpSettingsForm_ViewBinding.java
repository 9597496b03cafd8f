package app.ui.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alsarex.adminhands.R;

/**
 * Assigns the fields of FtpSettingsForm from the layout. Each lookup is required, so a missing id
 * or wrong view type throws at bind time.
 */
public class FtpSettingsForm_ViewBinding implements Unbinder {
    public FtpSettingsForm_ViewBinding(FtpSettingsForm target, View source) {
        target.mRoot = Utils.findRequiredViewAsType(source, R.id.group_ftp, "field 'mRoot'", ViewGroup.class);
        target.mPort = Utils.findRequiredViewAsType(source, R.id.edit_ftp_port, "field 'mPort'", EditText.class);
        target.mLogin = Utils.findRequiredViewAsType(source, R.id.edit_ftp_login, "field 'mLogin'", EditText.class);
        target.mPassword = Utils.findRequiredViewAsType(source, R.id.edit_ftp_password, "field 'mPassword'", EditText.class);
        target.mPassive = Utils.findRequiredViewAsType(source, R.id.edit_ftp_passive, "field 'mPassive'", CheckBox.class);
        target.mSpinnerChooseProfile = Utils.findRequiredViewAsType(source, R.id.chooseProfileFtp, "field 'mSpinnerChooseProfile'", Spinner.class);
        target.mViewUsers = Utils.findRequiredViewAsType(source, R.id.host_edit_users, "field 'mViewUsers'", LinearLayout.class);
    }

    /**
     * Nothing is released; the bound fields keep their views after unbind.
     */
    @Override
    public void unbind() {

    }
}
