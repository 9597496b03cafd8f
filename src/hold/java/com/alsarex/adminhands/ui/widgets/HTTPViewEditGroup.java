package com.alsarex.adminhands.ui.widgets;

import app.core.shared.profiles.ConnectionProfile;
import app.core.shared.profiles.IdentityStore;
import app.core.shared.hosts.EditContext;
import app.core.shared.hosts.Host;
import app.core.shared.hosts.settings.HostSettings;
import app.core.shared.hosts.settings.HttpSettings;
import app.core.shared.ui.groups.HostViewGroup;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alsarex.adminhands.R;

import java.util.List;

/**
 * Edit form for an HTTP host, with an optional login and password shown only when auth is checked.
 */
public class HTTPViewEditGroup extends HostViewGroup {

    @BindView(R.id.edit_http_port)
    public EditText mPort;

    @BindView(R.id.edit_http_is_post)
    public CheckBox mIsPost;

    @BindView(R.id.edit_http_is_auth)
    public CheckBox mIsAuth;

    @BindView(R.id.host_edit_users)
    public LinearLayout mViewUsers;

    @BindView(R.id.subgroup_http_auth)
    public View mHttpAuth;

    @BindView(R.id.edit_http_login)
    public EditText mLogin;

    @BindView(R.id.edit_http_password)
    public EditText mPassword;

    @BindView(R.id.group_http)
    public ViewGroup mRoot;

    @BindView(R.id.chooseProfileHttp)
    public Spinner mSpinnerChooseProfile;

    public ConnectionProfile selectedProfile;

    public HTTPViewEditGroup(View view, EditContext editContext) {
        super(editContext);
        ButterKnife.bind(this, view);
        // Keeps the credentials subgroup visible only while auth is checked.
        mIsAuth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mHttpAuth.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void populate(ArrayAdapter adapter) {
        if (host != null) {
            HttpSettings settings = (HttpSettings) host.settings;
            mIsPost.setChecked(settings.post);
            // populate checks auth and also sets the subgroup's visibility directly, so it matches
            // even if the listener does not fire.
            mIsAuth.setChecked(settings.auth);
            mLogin.setText(settings.login);
            mPassword.setText(settings.password);
            String port = host.port;
            // A null or empty stored port shows 80, matching the buildHost default.
            if (port == null || port.isEmpty()) {
                mPort.setText(String.valueOf(80));
            } else {
                mPort.setText(port);
            }
            mHttpAuth.setVisibility(settings.auth ? View.VISIBLE : View.GONE);
        } else {
            mPort.setText(String.valueOf(80));
        }

        // The profile picker stays hidden unless an adapter is supplied.
        mViewUsers.setVisibility(View.GONE);

        if(adapter != null) {
            mSpinnerChooseProfile.setAdapter(adapter);
            mSpinnerChooseProfile.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapter, View view, int position, long arg3) {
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

        List<ConnectionProfile> profiles = IdentityStore.Instance.profiles;
        // Position 0 is the placeholder, so position p maps to profiles[p - 1]; out-of-range or
        // null lists are ignored.
        if (profiles == null
                || position <= 0
                || position - 1 >= profiles.size()) {
            return;
        }
        ConnectionProfile profile = IdentityStore.Instance.profiles.get(position - 1);
        selectedProfile = profile;
        long profileId = profile.id;
        // A selected profile fills credentials even when auth is unchecked; buildHost drops them
        // in that case.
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
    public Class<? extends HostSettings> getSettingsClass() {
        return HttpSettings.class;
    }

    @Override
    public void configureViews() {
        super.configureViews();
        mPassword.setTag(true);
        mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    public Host buildHost() {

        HttpSettings settings = new HttpSettings();
        settings.post = mIsPost.isChecked();
        settings.auth = mIsAuth.isChecked();
        // With auth off, login and password are not copied and stay at the HttpSettings defaults.
        if (settings.auth) {
            settings.login = mLogin.getText().toString();
            settings.password = mPassword.getText().toString();
        }

        String port = mPort.getText().toString();
        // Only an empty port falls back to 80; other text is stored unchanged.
        if (port.isEmpty()) {
            port = String.valueOf(80);
        }

        Host host = new Host();
        host.protocol = "HTTP";
        host.port = port;
        host.settings = settings;

        return host;
    }
}
