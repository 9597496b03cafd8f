package app.ui.settings;

import app.identity.Identity;
import app.identity.IdentityStore;
import app.model2.Host;
import app.model2.ServiceEntry;
import app.model.service.ServiceSettings;
import app.model.service.SshServiceModel;
import app.billing.Credentials2;
import app.callback.CompletionListener;
import app.util.dialog.SimpleDialog;
import app.util3.DialogHelper;

import com.alsarex.adminhands.ui.activities.result.KeyFilePickerObserver;

import android.content.Context;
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnFocusChange;

import com.alsarex.adminhands.R;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/**
 * Edit form for an SSH host. Login defaults to "root" and port to 22. The key field shows the name
 * of the chosen key file and is set only through the file picker; keyPair holds the key itself.
 */
public class GeneralSection extends ProtocolSettingsForm {

    @BindView(R.id.edit_ssh_port)
    public EditText mPort;

    @BindView(R.id.edit_ssh_login)
    public EditText mLogin;

    @BindView(R.id.edit_ssh_password)
    public EditText mPassword;

    @BindView(R.id.edit_ssh_public_key)
    public EditText mPublicKey;

    @BindView(R.id.edit_ssh_key_password)
    public EditText mKeyPass;

    @BindView(R.id.group_ssh)
    public ViewGroup mRoot;

    @BindView(R.id.chooseProfileSsh)
    public Spinner mSpinnerChooseProfile;

    @BindView(R.id.host_edit_users)
    public LinearLayout mViewUsers;

    @BindView(R.id.exec_check_box)
    public CheckBox mExecCheckBox;

    @BindView(R.id.info_text_view)
    public TextView mInfoTextView;

    public KeyFilePickerObserver filePicker;
    public CompletionListener callback;
    public Credentials2 keyPair = new Credentials2();

    public GeneralSection(View view, Host editContext) {
        super(editContext);
        ButterKnife.bind(this, view);
        // A null key listener blocks typing in the key field, so it changes only through the file
        // chooser or profiles.
        mPublicKey.setKeyListener(null);
    }

    @Override
    public void populate(ArrayAdapter adapter) {
        if (host != null) {
            SshServiceModel settings = (SshServiceModel) host.settings;
            mPassword.setText(settings.password);
            keyPair = settings.keyPair;
            mPublicKey.setText(keyPair.privateName);

            // An empty stored key password leaves the field untouched instead of writing an empty
            // value.
            if (!TextUtils.isEmpty(keyPair.passPhrase)) {
                mKeyPass.setText(keyPair.passPhrase);
            }

            // A null or empty stored login shows "root", the same default buildHost applies.
            if (settings.login == null || settings.login.isEmpty()) {
                mLogin.setText("root");
            } else {
                mLogin.setText(settings.login);
            }

            String port = host.port;
            if (port == null || port.isEmpty()) {
                mPort.setText(String.valueOf(22));
            } else {
                mPort.setText(port);
            }

            boolean exec = settings.checkExec;
            mExecCheckBox.setChecked(exec);
        } else {
            mLogin.setText("root");
            mPort.setText(String.valueOf(22));
        }
        // The click listener is set again on each populate call; each new listener replaces the
        // last.
        mInfoTextView.setOnClickListener(v -> {
            Context context = v.getContext();
            DialogHelper.showMessageDialog(context,
                    context.getString(R.string.exec_full_info),
                    context.getString(R.string.ok));
        });
        mViewUsers.setVisibility(View.GONE);

        if (adapter != null) {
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
        // Position 0 is the placeholder, so position p maps to profiles[p - 1]. Unlike the other
        // groups, this does not record a selected profile.
        if (profiles == null
                || position <= 0
                || position - 1 >= profiles.size()) {
            return;
        }
        Identity profile = IdentityStore.Instance.identities.get(position - 1);

        if (!TextUtils.isEmpty(profile.password) && mPassword != null) {
            mPassword.setText(profile.password);
        }
        if (!TextUtils.isEmpty(profile.login) && mLogin != null) {
            mLogin.setText(profile.login);
        }
        // A profile's key location and key password replace the current ones only when they are
        // non-empty.
        if (!TextUtils.isEmpty(profile.keyPair.privatePart) && mPublicKey != null) {
            keyPair = profile.keyPair;
            mPublicKey.setText(profile.keyPair.privateName);
        }
        if (!TextUtils.isEmpty(profile.keyPair.passPhrase) && mKeyPass != null) {
            mKeyPass.setText(profile.keyPair.passPhrase);
        }
    }

    @Override
    public ViewGroup getRoot() {
        return mRoot;
    }

    @Override
    public Class<? extends ServiceSettings> getSettingsClass() {
        return SshServiceModel.class;
    }

    @Override
    public void configureViews() {
        super.configureViews();
        mPassword.setTag(true);
        mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /**
     * Runs on click as well as on focus gain. An empty key field opens the file chooser straight
     * away; otherwise the options dialog offers replace or delete.
     */
    @OnFocusChange
    public void showPublicKeySelector(boolean hasFocus) {
        if (!hasFocus) {
            return;
        }

        String publicKey = mPublicKey.getText().toString();
        if (TextUtils.isEmpty(publicKey)) {
            openFileChooser();
        } else {
            Context context = mRoot.getContext();
            SimpleDialog.Builder builder = new SimpleDialog.Builder(context);
            builder.cancelable = true;
            builder.message = context.getString(R.string.host_edit_key_choose);
            builder.showInput = false;
            builder.listener = new PublicKeyCallback(this);
            builder.showPositive = true;
            builder.showNegative = true;
            builder.positiveText = context.getString(R.string.host_edit_key_replace);
            builder.negativeText = context.getString(R.string.host_edit_key_delete);
            builder.build().show();
        }
    }

    /**
     * The picked file's text becomes the private key; the storage permission is asked first.
     */
    public final void openFileChooser() {
        callback.onCompleted(() -> filePicker.pickFile(mRoot.getContext(), null, null, file -> {
            try {
                keyPair = new Credentials2();
                keyPair.setPrivateName(file.getName());
                keyPair.setPrivatePart(new String(Files.readAllBytes(file.toPath())));
                mPublicKey.setText(file.getName());
            } catch (IOException e) {
                DialogHelper.showMessageDialog(mRoot.getContext(), mRoot.getContext().getString(R.string.err_occured),
                        mRoot.getContext().getString(R.string.ok));
            }
        }));
    }

    public final void deleteKey() {
        keyPair = new Credentials2();
        mPublicKey.setText("");
    }

    @Override
    public ServiceEntry buildHost() {
        SshServiceModel settings = new SshServiceModel();
        String login = mLogin.getText().toString();
        String keyPassword = mKeyPass.getText().toString();
        // An empty login is saved as "root", so the stored login is never empty.
        settings.login = login.isEmpty() ? "root" : login;
        settings.password = mPassword.getText().toString();
        settings.keyPair = keyPair;
        // An empty key password is not copied, leaving the one the key had.
        if (!TextUtils.isEmpty(keyPassword)) {
            settings.keyPair.setPassPhrase(keyPassword);
        }
        settings.checkExec = mExecCheckBox.isChecked();
        String port = mPort.getText().toString();
        // Only an empty port falls back to 22; other text is stored unchanged.
        if (port.isEmpty()) {
            port = String.valueOf(22);
        }

        ServiceEntry host = new ServiceEntry();
        host.selectedServiceName = "SSH";
        host.port = port;
        host.settings = settings;

        return host;
    }
}
