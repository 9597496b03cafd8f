package app.ui.settings;

import app.identity.Identity;
import app.identity.IdentityStore;
import app.model2.Host;
import app.model2.ServiceEntry;
import app.model.service.FtpService;
import app.model.service.ServiceSettings;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alsarex.adminhands.R;

import java.util.List;

/**
 * Edit form for an FTP host. Fields are bound from the given view at construction, filled from
 * host in populate, and read back into a new Host in buildHost.
 */
public class FtpSettingsForm extends ProtocolSettingsForm {

    @BindView(R.id.edit_ftp_port)
    public EditText mPort;

    @BindView(R.id.edit_ftp_login)
    public EditText mLogin;

    @BindView(R.id.edit_ftp_password)
    public EditText mPassword;

    @BindView(R.id.edit_ftp_passive)
    public CheckBox mPassive;

    @BindView(R.id.group_ftp)
    public ViewGroup mRoot;

    @BindView(R.id.chooseProfileFtp)
    public Spinner mSpinnerChooseProfile;

    @BindView(R.id.host_edit_users)
    public LinearLayout mViewUsers;

    public Identity selectedProfile;

    public FtpSettingsForm(View view, Host editContext) {
        super(editContext);
        ButterKnife.bind(this, view);
    }

    /**
     * An existing host fills the fields; with no host only the port gets its default, so login and
     * password keep whatever the layout holds.
     */
    @Override
    public void populate(ArrayAdapter adapter) {
        if (host != null) {
            // The cast assumes host.settings is an FtpService; any other settings type throws
            // ClassCastException here.
            FtpService settings = (FtpService) host.settings;
            mLogin.setText(settings.login);
            mPassword.setText(settings.password);
            mPassive.setChecked(settings.passiveMode);
            String port = host.port;
            // A null or empty stored port shows 21, the same default buildHost writes back.
            if (port == null || port.isEmpty()) {
                mPort.setText(String.valueOf(21));
            } else {
                mPort.setText(port);
            }
        } else {
            mPort.setText(String.valueOf(21));
        }

        // The profile picker stays hidden unless an adapter is supplied.
        mViewUsers.setVisibility(View.GONE);

        if(adapter != null) {
            mSpinnerChooseProfile.setAdapter(adapter);
            mSpinnerChooseProfile.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapter, View view, int position, long arg3) {
                    // Reads the spinner's own position rather than the callback argument; both
                    // name the item just selected.
                    int choice = mSpinnerChooseProfile.getSelectedItemPosition();
                    selectProfile(choice);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });
            mViewUsers.setVisibility(View.VISIBLE);
        }
    }

    // The first spinner entry is not a profile, so profiles start at position 1.
    void selectProfile(int position) {

        List<Identity> profiles = IdentityStore.Instance.identities;
        if (profiles == null) return;
        // Position 0 is the placeholder entry, so 1 maps to profiles[0], 2 to profiles[1], and so
        // on.
        if (position <= 0) return;
        position--;
        if (position >= profiles.size()) return;
        Identity profile = IdentityStore.Instance.identities.get(position);
        selectedProfile = profile;
        long profileId = profile.recordId;
        // Empty profile values leave the typed login and password in place instead of clearing
        // them.
        if (!TextUtils.isEmpty(profile.password) && mPassword != null) {
            mPassword.setText(profile.password);
        }
        if (!TextUtils.isEmpty(profile.login) && mLogin != null) {
            mLogin.setText(profile.login);
        }
    }

    @Override
    public ViewGroup getRoot() {
        return mRoot;
    }

    @Override
    public Class<? extends ServiceSettings> getSettingsClass() {
        return FtpService.class;
    }

    @Override
    public void configureViews() {
        super.configureViews();
        // The tag flags this field for the base class configureViews; its meaning is set there.
        mPassword.setTag(true);
        mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    public ServiceEntry buildHost() {
        FtpService settings = new FtpService();
        settings.login = mLogin.getText().toString();
        settings.password = mPassword.getText().toString();
        settings.passiveMode = mPassive.isChecked();
        String port = mPort.getText().toString();
        // Only an empty port falls back to 21; any other text, numeric or not, is stored as typed.
        if (port.isEmpty()) {
            port = String.valueOf(21);
        }

        ServiceEntry host = new ServiceEntry();
        host.selectedServiceName = "FTP";
        host.port = port;
        host.settings = settings;

        return host;
    }
}
