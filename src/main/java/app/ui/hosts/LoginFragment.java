/*
 * Login screen for the stored hosts. On the first run, the entered password becomes the stored
 * password and a default group with one example host is saved. On later runs, the password is
 * compared with the stored one before the saved hosts are loaded. Both paths cache the resulting
 * GroupList in HostsRepository, start the hosts activity and finish this one. A skip-login
 * preference lets onCreate log in straight away with the stored password, and a fingerprint prompt
 * may be shown when the view is built.
 */
package app.ui.hosts;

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

import androidx.appcompat.widget.AppCompatImageView;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.common.HostsRepository;
import app.model2.GroupList;
import app.model2.Host;
import app.model2.HostGroup;
import app.util.dialog.SimpleDialog;
import app.util3.DialogHelper;

import com.alsarex.adminhands.R;
import com.alsarex.adminhands.ui.activities.HostsActivity;

import java.util.List;

import javax.crypto.BadPaddingException;

import kotlin.collections.CollectionsKt;

import me.syvavik.common.helpers.BiometricUtils;

public class LoginFragment extends Fragment {
    public static final int DEFAULT_GROUP = 0;

    /**
     * Assigned in onCreateView. checkPassword clears it after a wrong password.
     */
    public EditText passwordEdit;
    /**
     * Assigned in onCreateView, so it is still null when hideFragmentAndLogin runs from onCreate.
     * openHosts checks for that.
     */
    public CheckBox skipLoginCheck;

    /**
     * Called from the repository callbacks. It does nothing once the fragment has no activity.
     */
    public static void openHosts(LoginFragment fragment) {
        if (fragment.getActivity() != null) {
            // The checkbox state is saved as skipLoginScreen before leaving, so the choice applies
            // on the next launch. If the view was never built, the old value is kept.
            if (fragment.skipLoginCheck != null) {
                DialogHelper.putBooleanPreference(fragment.getActivity(), "skipLoginScreen", fragment.skipLoginCheck.isChecked());
            }
            Intent intent = new Intent(fragment.getActivity(), HostsActivity.class);
            fragment.getActivity().startActivity(intent);
            // Finishing removes the login activity from the back stack, so pressing back on the
            // hosts screen does not return here.
            fragment.getActivity().finish();
        }
    }

    public void checkPassword(String password) {
        // Empty input only shows an error. No loading dialog is created and no storage is touched.
        if (TextUtils.isEmpty(password)) {
            DialogHelper.showMessageDialog(getContext(), getString(R.string.error_password_empty), getString(com.alsarex.adminhands.R.string.ok));
            return;
        }

        // The loading dialog is shown before any storage work, and the callbacks below close it.
        final SimpleDialog dialog = SimpleDialog.createMessage(getActivity(), getString(com.alsarex.adminhands.R.string.loading));
        if (dialog != null) {
            dialog.show();
        }

        // Only whether this preference is null matters here. It separates the first run from a
        // normal login.
        String savedPassword = DialogHelper.getStringPreference(getActivity(), "password");

        if (savedPassword == null) {
            // We don't have password saved - first run!
            final HostsRepository repo = HostsRepository.INSTANCE;
            // The new password is stored first. Then a list with one group, named Default and
            // marked default, is saved, holding one host named Example with a fresh id and index
            // 1.
            repo.storePassword(getActivity(), password);
            FragmentActivity activity = getActivity();
            Host host = new Host();
            host.id = HostsRepository.nextId();
            host.hostName = "Example";
            host.index = 1;
            List hosts = CollectionsKt.mutableListOf(host);
            HostGroup group = new HostGroup();
            group.name = "Default";
            group.isDefault = true;
            group.setHosts(hosts);
            List groups = CollectionsKt.mutableListOf(group);
            // On success the saved model goes into HostsRepository.cachedModel before moving to
            // the hosts screen.
            repo.saveHosts(activity, new GroupList(groups), new HostsRepository.HostsListener() {
                @Override
                public void onSuccess(GroupList model) {
                    if (dialog != null) {
                        dialog.dismissSafely();
                    }
                    HostsRepository.cachedModel = model;
                    openHosts(LoginFragment.this);
                }

                @Override
                public void onFailure(Exception exception) {
                    dialog.dismissSafely();
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        DialogHelper.showMessageDialog(activity, getString(R.string.error_unknown),
                                getString(com.alsarex.adminhands.R.string.ok));
                    }
                }
            });
        } else {
            final HostsRepository repo = HostsRepository.INSTANCE;
            // The comparison uses the password from the repository, not the raw preference read
            // above.
            String storedPassword = repo.getPassword(getActivity());

            // A mismatch closes the loading dialog, shows an error and clears the field for a new
            // attempt. No hosts are loaded.
            if (!password.equals(storedPassword)) {
                if (dialog != null) {
                    dialog.dismissSafely();
                }
                DialogHelper.showMessageDialog(getContext(), getString(R.string.error_incorrect_password),
                        getString(com.alsarex.adminhands.R.string.ok));

                passwordEdit.setText("");
            } else {
                FragmentActivity activity = getActivity();
                // Without an activity there is nothing to load into, so the method returns here.
                if (activity == null) {
                    return;
                }
                repo.loadHosts(activity, new HostsRepository.HostsListener() {
                    @Override
                    public void onSuccess(GroupList model) {
                        // The loading dialog is dismissed only while the fragment is still added
                        // and not detached. Caching and navigation happen either way.
                        if (dialog != null && isAdded() && !isDetached()) {
                            dialog.dismissSafely();
                        }
                        HostsRepository.cachedModel = model;
                        openHosts(LoginFragment.this);
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        if (dialog != null) {
                            dialog.dismissSafely();
                        }
                        // A BadPaddingException from loading is reported as a wrong password; any
                        // other exception is reported as an incorrect file.
                        DialogHelper.showMessageDialog(getActivity(),
                                getString(exception instanceof BadPaddingException ? R.string.error_incorrect_password : R.string.error_incorrect_file),
                                getString(com.alsarex.adminhands.R.string.ok));
                    }
                });
            }
        }
    }

    /**
     * Hides this fragment and logs in with the stored password.
     */
    public final void hideFragmentAndLogin() {
        // Hiding the fragment keeps the login form off screen while the stored password is
        // checked.
        getFragmentManager().beginTransaction()
                .hide(this)
                .commit();

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The stored password goes through the same checkPassword path as typed input, so a
            // match loads the hosts and opens the hosts screen.
            checkPassword(HostsRepository.INSTANCE.getPassword(activity));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With skip-login on, login starts here in onCreate, before the view and its checkbox
        // exist.
        if (DialogHelper.getBooleanPreference(getActivity(), "skipLoginScreen")) {
            hideFragmentAndLogin();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        passwordEdit = view.findViewById(com.alsarex.adminhands.R.id.password_edit);
        skipLoginCheck = view.findViewById(R.id.checkBoxDontAsk);
        final TextView passwordText = view.findViewById(com.alsarex.adminhands.R.id.password_text);
        Button okButton = view.findViewById(com.alsarex.adminhands.R.id.button_ok);
        final Button resetButton = view.findViewById(R.id.button_reset);
        final AppCompatImageView passwordEditLock = view.findViewById(com.alsarex.adminhands.R.id.password_edit_lock);

        okButton.setOnClickListener(new SearchClickListener(this));
        resetButton.setOnClickListener(new ResetPasswordClickListener(this));
        passwordEditLock.setOnClickListener(new PasswordLockClickListener(this));

        // No stored password marks the first run. The label then asks for a new password, the
        // reset button is hidden and the hint preference is switched on.
        String password = DialogHelper.getStringPreference(getActivity(), "password");
        boolean isFingerprintAuthAvailable = false;
        if (password == null) {
            passwordText.setText(R.string.login_new_password);
            resetButton.setVisibility(View.GONE);
            DialogHelper.putBooleanPreference(getActivity(), "isHintEnabled", true);
        } else {
            passwordText.setText(R.string.login_password);
            resetButton.setVisibility(View.VISIBLE);
            // Fingerprint login is offered only when a password exists, skip-login is off, the
            // user enabled it, and enrolled fingerprints, permission and hardware are all present.
            // Any failed check leaves the prompt out.
            if (!DialogHelper.getBooleanPreference(getActivity(), "skipLoginScreen")
                    && DialogHelper.getBooleanPreference(getActivity(), "useFingerprintAuth")
                    && DialogHelper.hasEnrolledFingerprints(getContext())
                    && DialogHelper.hasFingerprintPermission(getContext())
                    && DialogHelper.hasFingerprintHardware(getContext())) {
                isFingerprintAuthAvailable = true;
            }
        }

        if (isFingerprintAuthAvailable) {
            // The callback gets this fragment, and the prompt delivers its results on the main
            // thread through the given executor.
            BiometricCallback biometricCallback = new BiometricCallback(this);
            DialogHelper.showBiometricPrompt(new BiometricPrompt(this,
                    new BiometricUtils.MainThreadExecutor(),
                    biometricCallback));
        }

        // Hide password by default
        passwordEdit.setTag(Boolean.TRUE);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // The checkbox starts from the saved preference, so openHosts writes back the same value
        // unless the user changes it.
        skipLoginCheck.setChecked(DialogHelper.getBooleanPreference(getActivity(), "skipLoginScreen"));

        return view;
    }
}
