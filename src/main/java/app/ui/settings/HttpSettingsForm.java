package app.ui.settings;

import app.identity.Identity;
import app.identity.IdentityStore;
import app.model2.Host;
import app.model2.ServiceEntry;
import app.model.service.ServiceSettings;
import app.model.service.HttpService;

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
public class HttpSettingsForm extends ProtocolSettingsForm {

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

    public Identity selectedProfile;

    public HttpSettingsForm(View view, Host editContext) {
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
            HttpService settings = (HttpService) host.settings;
            mIsPost.setChecked(settings.isPost);
            // populate checks auth and also sets the subgroup's visibility directly, so it matches
            // even if the listener does not fire.
            mIsAuth.setChecked(settings.isAuth);
            mLogin.setText(settings.login);
            mPassword.setText(settings.password);
            String port = host.port;
            // A null or empty stored port shows 80, matching the buildHost default.
            if (port == null || port.isEmpty()) {
                mPort.setText(String.valueOf(80));
            } else {
                mPort.setText(port);
            }
            mHttpAuth.setVisibility(settings.isAuth ? View.VISIBLE : View.GONE);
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

        List<Identity> profiles = IdentityStore.Instance.identities;
        // Position 0 is the placeholder, so position p maps to profiles[p - 1]; out-of-range or
        // null lists are ignored.
        if (profiles == null
                || position <= 0
                || position - 1 >= profiles.size()) {
            return;
        }
        Identity profile = IdentityStore.Instance.identities.get(position - 1);
        selectedProfile = profile;
        long profileId = profile.recordId;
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
    public Class<? extends ServiceSettings> getSettingsClass() {
        return HttpService.class;
    }

    @Override
    public void configureViews() {
        super.configureViews();
        mPassword.setTag(true);
        mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    public ServiceEntry buildHost() {

        HttpService settings = new HttpService();
        settings.isPost = mIsPost.isChecked();
        settings.isAuth = mIsAuth.isChecked();
        // With auth off, login and password are not copied and stay at the HttpService defaults.
        if (settings.isAuth) {
            settings.login = mLogin.getText().toString();
            settings.password = mPassword.getText().toString();
        }

        String port = mPort.getText().toString();
        // Only an empty port falls back to 80; other text is stored unchanged.
        if (port.isEmpty()) {
            port = String.valueOf(80);
        }

        ServiceEntry host = new ServiceEntry();
        host.selectedServiceName = "HTTP";
        host.port = port;
        host.settings = settings;

        return host;
    }
}
