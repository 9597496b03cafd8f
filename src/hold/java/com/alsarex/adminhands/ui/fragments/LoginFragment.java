/*
 * Gates entry to the app behind a password. The first run asks for a new password, stores it and
 * seeds a credentials set with one example host. Later runs check the typed password, a biometric
 * prompt, or the stored password when the skip option is on, and then load the saved credentials.
 * Whether a password exists is decided the same way in onCreateView and login: the "password"
 * preference is null. Each successful path puts the credentials in AppState.INSTANCE and calls
 * openHosts, which records the skip checkbox, starts HostsActivity and finishes the current
 * activity.
 */
package com.alsarex.adminhands.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.core.base.AppState;
import app.core.base.model.Credentials;
import app.core.base.model.Host;
import app.core.base.model.HostGroup;
import app.core.base.ui.listeners.BiometricCallback;
import app.core.base.ui.listeners.ResetConfirmListener;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alsarex.adminhands.R;
import com.alsarex.adminhands.ui.activities.HostsActivity;

import common.core.utils.AppPrefs;
import common.core.utils.biometric.BiometricExecutor;
import common.core.utils.dialogs.DialogUtils;

import java.util.ArrayList;

import javax.crypto.BadPaddingException;

public class LoginFragment extends Fragment {

    public static final int DEFAULT_INDEX = 0;

    /**
     * Filled in by ButterKnife.bind in onCreateView through LoginFragment_ViewBinding, so these
     * stay null until the view exists, which is why openHosts checks checkBox for null.
     */
    @BindView(R.id.password_text)
    public TextView mPasswordText;
    @BindView(R.id.password_edit)
    public EditText mPasswordEdit;
    @BindView(R.id.button_reset)
    public Button mButtonReset;
    @BindView(R.id.checkBoxDontAsk)
    public CheckBox checkBox;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them after a
     * configuration change or process restart.
     */
    public LoginFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        ButterKnife.bind(this, rootView);

        // No stored "password" preference means a first run: the screen asks for a new password
        // and there is nothing to reset.
        boolean isNewPinCode = AppPrefs.getString(getActivity(),
                "password") == null;

        if (isNewPinCode) {
            mPasswordText.setText(R.string.login_new_password);
            mButtonReset.setVisibility(View.GONE);
            AppPrefs.putBoolean(getActivity(), "isHintEnabled", true);
        } else {
            mPasswordText.setText(R.string.login_password);
            mButtonReset.setVisibility(View.VISIBLE);
            // The biometric prompt is shown only when the skip option is off, fingerprint login is
            // enabled, and the device supports, has enrolled and permits biometrics. Its outcome
            // is handled by BiometricCallback, which holds this fragment.
            if (!AppPrefs.getBoolean(getActivity(),
                    "skipLoginScreen")
                    && AppPrefs.getBoolean(getActivity(), "useFingerprintAuth")
                    && AppPrefs.isBiometricSupported(getContext())
                    && AppPrefs.isBiometricEnrolled(getContext())
                    && AppPrefs.isBiometricPermitted(getContext())) {
                BiometricCallback callback = new BiometricCallback(this);
                BiometricPrompt prompt = new BiometricPrompt(this, new BiometricExecutor(), callback);
                AppPrefs.authenticate(prompt);
            }
        }
        // The tag records whether the field is masked. It starts as true to match the masked input
        // type set next, and onLockClick flips the tag and the input type together.
        mPasswordEdit.setTag(true);
        mPasswordEdit.setInputType(
                InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The checkbox mirrors the saved skip preference, and openHosts writes its state back on a
        // successful login.
        boolean isSkip = AppPrefs.getBoolean(getActivity(), "skipLoginScreen");
        checkBox.setChecked(isSkip);
        return rootView;
    }

    @OnClick(R.id.button_ok)
    public void onOkClick() {
        login(mPasswordEdit.getText().toString());
    }

    @OnClick(R.id.button_reset)
    public void onResetClick() {
        // Only asks for confirmation here; the reset itself is left to ResetConfirmListener.
        DialogUtils.showConfirmDialog(getActivity(), R.string.login_reset_confirm,
                new ResetConfirmListener(this));
    }

    @OnClick(R.id.password_edit_lock)
    public void onLockClick() {
        // A false tag means the text is currently shown, so the masked type is restored. Otherwise
        // the tag becomes false and only the password variation flag is applied.
        if (!(boolean)mPasswordEdit.getTag()) {
            mPasswordEdit.setTag(true);
            mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            mPasswordEdit.setTag(false);
            mPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Changing the input type can move the cursor, so it is put back after the last character.
        mPasswordEdit.setSelection(mPasswordEdit.length());
    }

    /**
     * Static and taking the fragment so the anonymous callbacks can pass LoginFragment.this. It
     * does nothing once the fragment has no activity.
     */
    public static void openHosts(LoginFragment instance) {
        if (instance.getActivity() != null) {
            // checkBox is still null when login runs from onCreate before the view is bound, and
            // then the skip preference is left as it was.
            if (instance.checkBox != null) {
                AppPrefs.putBoolean(instance.getActivity(),
                        "skipLoginScreen", instance.checkBox.isChecked());
            }
            Intent hintsActivityIntent = new Intent(instance.getActivity(), HostsActivity.class);
            instance.getActivity().startActivity(hintsActivityIntent);
            // Finishing the current activity removes the login screen once the host list is
            // opened.
            instance.getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the skip option on, login starts during creation using the stored password instead
        // of waiting for input.
        if (AppPrefs.getBoolean(getActivity(), "skipLoginScreen")) {
            autoLogin();
        }
    }

    public final void autoLogin() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The fragment is hidden so the form does not appear while the automatic login runs.
        transaction.hide(this);
        transaction.commit();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The stored password goes through login exactly as if typed, so an empty value still
            // raises the empty-password alert.
            String password = AppState.INSTANCE.getPassword(activity);
            login(password);
        }
    }

    public void login(String password) {
        // Empty or null input stops here, before any dialog or storage work, which also keeps the
        // later password.equals call from seeing null.
        if (TextUtils.isEmpty(password)) {
            AppPrefs.showAlert(getContext(), getString(R.string.error_password_empty),
                    getString(R.string.ok));
            return;
        }
        // create may return null, hence the null checks around show and most close calls.
        DialogUtils d = DialogUtils.create(getActivity(), getString(R.string.loading));
        if (d != null) {
            d.show();
        }
        boolean isNewPinCode = AppPrefs.getString(getActivity(),
                "password") == null;
        if (isNewPinCode) {
            // First run: the typed password becomes the stored one before the seed credentials are
            // saved.
            AppState.INSTANCE.setPassword(getActivity(), password);
            // A new store starts with one example host in a default group
            Host host = new Host();
            host.id = AppState.generateId();
            host.name = "Example";
            host.type = Host.Type.UNDEF;
            ArrayList<Host> hosts = new ArrayList<>();
            hosts.add(host);
            HostGroup group = new HostGroup();
            group.name = "Default";
            group.isDefault = true;
            group.hosts = hosts;
            ArrayList<HostGroup> groups = new ArrayList<>();
            groups.add(group);
            Credentials credentials = new Credentials();
            credentials.groups = groups;
            AppState.INSTANCE.saveCredentials(getActivity(), credentials, new AppState.HostRepositoryCallback() {
                @Override
                public void onSuccess(Credentials credentialsModel) {
                    if (d != null)
                        d.close();
                    // A null model is treated as a failure even though onSuccess was called, and
                    // shows the unknown-error alert.
                    if (credentialsModel != null) {
                        AppState.INSTANCE.credentials = credentialsModel;
                        openHosts(LoginFragment.this);
                    } else
                        if (getActivity() != null)
                            AppPrefs.showAlert(getActivity(), getString(R.string.error_unknown),
                                    getString(R.string.ok));
                }

                @Override
                public void onFailure(Exception e) {
                    d.close();
                    FragmentActivity activity = getActivity();
                    if (activity != null)
                        AppPrefs.showAlert(activity, getString(R.string.error_unknown),
                                getString(R.string.ok));
                }
            });
        } else {
            // Existing store: the typed text must equal the password AppState returns. A mismatch
            // clears the field so the user can retype.
            String defaultPinCode = AppState.INSTANCE.getPassword(getActivity());
            if (!password.equals(defaultPinCode)) {
                if (d != null) {
                    d.close();
                }
                AppPrefs.showAlert(getContext(), getString(R.string.error_incorrect_password),
                        getString(R.string.ok));
                mPasswordEdit.setText("");
            } else {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // Credentials are loaded only after the password check has passed.
                    AppState.INSTANCE.loadCredentials(activity, new AppState.HostRepositoryCallback() {
                        @Override
                        public void onSuccess(Credentials credentials) {
                            // The dialog is closed only while the fragment is still added and not
                            // detached, since the callback can arrive after the screen has
                            // changed.
                            if (d != null && isAdded() && !isDetached()) {
                                d.close();
                            }
                            if (credentials != null) {
                                AppState.INSTANCE.credentials = credentials;
                                openHosts(LoginFragment.this);
                            } else {
                                AppPrefs.showAlert(getActivity(),
                                        getString(R.string.error_incorrect_file),
                                        getString(R.string.ok));
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            if (d != null) {
                                d.close();
                            }
                            // A BadPaddingException is reported as a wrong password and any other
                            // exception as an unreadable file, since decrypting with a wrong key
                            // typically fails at the padding check.
                            AppPrefs.showAlert(getActivity(),
                                    getString((e instanceof BadPaddingException)
                                            ? R.string.error_incorrect_password
                                            : R.string.error_incorrect_file),
                                    getString(R.string.ok));
                        }
                    });
                }
            }
        }
    }
}
