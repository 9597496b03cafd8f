package com.alsarex.adminhands.ui.widgets;

import app.util.text.fields.TextFieldUtils;
import app.core.shared.profiles.ConnectionProfile;
import app.core.shared.profiles.IdentityStore;
import app.core.shared.hosts.EditContext;
import app.core.shared.hosts.Host;
import app.core.shared.hosts.settings.HostSettings;
import app.core.shared.hosts.settings.SshSettings;
import app.core.shared.ui.groups.HostViewGroup;
import app.core.shared.ui.groups.PublicKeyCallback;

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

import common.dialogs.DialogUtils;

import com.alsarex.adminhands.R;

import java.util.List;

import kit.ui.common.dialogs.FileChooserDialog;
import kit.ui.common.dialogs.KeyOptionsDialog;

/**
 * Edit form for an SSH host. Login defaults to "root" and port to 22. The key field holds a chosen
 * key location and is set only through the chooser dialogs.
 */
public class SSHViewEditGroup extends HostViewGroup {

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

    public SSHViewEditGroup(View view, EditContext editContext) {
        super(editContext);
        ButterKnife.bind(this, view);
        // A null key listener blocks typing in the key field, so it changes only through the file
        // chooser or profiles.
        mPublicKey.setKeyListener(null);
    }

    @Override
    public void populate(ArrayAdapter adapter) {
        if (host != null) {
            SshSettings settings = (SshSettings) host.settings;
            mPassword.setText(settings.password);
            mPublicKey.setText(settings.privateKeyId);

            // An empty stored key password leaves the field untouched instead of writing an empty
            // value.
            if (!TextUtils.isEmpty(settings.keyPassword)) {
                mKeyPass.setText(settings.keyPassword);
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

            boolean exec = settings.exec;
            mExecCheckBox.setChecked(exec);
        } else {
            mLogin.setText("root");
            mPort.setText(String.valueOf(22));
        }
        // The click listener is set again on each populate call; each new listener replaces the
        // last.
        mInfoTextView.setOnClickListener(v -> {
            Context context = v.getContext();
            DialogUtils.showMessage(context,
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

        List<ConnectionProfile> profiles = IdentityStore.Instance.profiles;
        // Position 0 is the placeholder, so position p maps to profiles[p - 1]. Unlike the other
        // groups, this does not record a selected profile.
        if (profiles == null
                || position <= 0
                || position - 1 >= profiles.size()) {
            return;
        }
        ConnectionProfile profile = IdentityStore.Instance.profiles.get(position - 1);

        if (!TextUtils.isEmpty(profile.password) && mPassword != null) {
            mPassword.setText(profile.password);
        }
        if (!TextUtils.isEmpty(profile.login) && mLogin != null) {
            mLogin.setText(profile.login);
        }
        // A profile's key location and key password replace the current ones only when they are
        // non-empty.
        if (!TextUtils.isEmpty(profile.privateKeyId) && mPublicKey != null) {
            mPublicKey.setText(profile.privateKeyId);
        }
        if (!TextUtils.isEmpty(profile.keyPassword) && mKeyPass != null) {
            mKeyPass.setText(profile.keyPassword);
        }
    }

    @Override
    public ViewGroup getRoot() {
        return mRoot;
    }

    @Override
    public Class<? extends HostSettings> getSettingsClass() {
        return SshSettings.class;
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
            KeyOptionsDialog.KeyOptionsBuilder builder = new KeyOptionsDialog.KeyOptionsBuilder(context);
            builder.chooseLabel = context.getString(R.string.host_edit_key_choose);
            // Key generation is not offered from this form.
            builder.generate = false;
            builder.callback = new PublicKeyCallback(this);
            builder.replace = true;
            builder.delete = true;
            builder.replaceLabel = context.getString(R.string.host_edit_key_replace);
            builder.deleteLabel = context.getString(R.string.host_edit_key_delete);
            new KeyOptionsDialog(builder).show();
        }
    }

    public final void openFileChooser() {
        FileChooserDialog.FileChooserBuilder builder = new FileChooserDialog.FileChooserBuilder(mRoot.getContext());
        builder.fileIcon = R.drawable.ic_chooser_file;
        builder.folderIcon = R.drawable.ic_chooser_folder;
        builder.listener = new FileChooserDialog.FileChooserListener() {
            @Override
            public void onFileChosen(String location) {
                mPublicKey.setText(location);
            }
        };

        new FileChooserDialog(builder).show();
    }

    @Override
    public Host buildHost() {
        SshSettings settings = new SshSettings();
        String login = mLogin.getText().toString();
        String keyPassword = TextFieldUtils.textOf(mKeyPass);
        // An empty login is saved as "root", so the stored login is never empty.
        settings.login = login.isEmpty() ? "root" : login;
        settings.password = mPassword.getText().toString();
        settings.privateKeyId = mPublicKey.getText().toString();
        // An empty key password is not copied, leaving the SshSettings default.
        if (!TextUtils.isEmpty(keyPassword)) {
            settings.keyPassword = keyPassword;
        }
        settings.exec = mExecCheckBox.isChecked();
        String port = mPort.getText().toString();
        // Only an empty port falls back to 22; other text is stored unchanged.
        if (port.isEmpty()) {
            port = String.valueOf(22);
        }

        Host host = new Host();
        host.protocol = "SSH";
        host.port = port;
        host.settings = settings;

        return host;
    }
}
