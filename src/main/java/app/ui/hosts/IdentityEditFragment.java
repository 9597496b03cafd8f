package app.ui.hosts;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.billing2.FileUtils;
import com.trilead.ssh2.userauth.keyprovider.KeyFormat;
import com.trilead.ssh2.userauth.keyprovider.KeyProviderUtil;
import app.callback.Stoppable;
import app.identity.Identity;
import app.identity.IdentityStore;
import app.util.dialog.ConfirmListener;
import app.util.dialog.FileChooserDialog;
import app.util.dialog.PasteKeyDialog;
import app.util.dialog.SimpleDialog;
import app.util3.DialogHelper;
import me.syvavik.common.widgets.HeaderBar;

import com.alsarex.adminhands.R;

/**
 * Edits one identity of IdentityStore, found by the activity's "id" extra; without it a new
 * identity is made on the first save. The key is read from a chosen file or pasted, and kept as
 * text in the identity (its file name beside it).
 */
public class IdentityEditFragment extends Fragment implements Stoppable {
    public long identityId = -1L;
    public Identity identity;

    public HeaderBar headerBar;
    public EditText aliasEdit;
    public EditText loginEdit;
    public EditText passwordEdit;
    public EditText keyEdit;
    public EditText keyPassEdit;
    public Button saveButton;

    /** The key text and file name shown in keyEdit, not yet saved. */
    public String keyText = "";
    public String keyName = "";
    /** True when the fields were already filled before the view was recreated. */
    private boolean filled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_identity_edit, container, false);
        headerBar = rootView.findViewById(R.id.header);
        aliasEdit = rootView.findViewById(R.id.identityAlias);
        loginEdit = rootView.findViewById(R.id.identityLogin);
        passwordEdit = rootView.findViewById(R.id.identityPassword);
        keyEdit = rootView.findViewById(R.id.identityKey);
        keyPassEdit = rootView.findViewById(R.id.identityKeyPass);
        saveButton = rootView.findViewById(R.id.identityButtonSave);

        identityId = getActivity().getIntent().getLongExtra("id", -1L);
        if (savedInstanceState != null) {
            identityId = savedInstanceState.getLong("id", identityId);
            keyText = savedInstanceState.getString("keyText", keyText);
            keyName = savedInstanceState.getString("keyName", keyName);
            filled = savedInstanceState.getBoolean("filled", false);
        }
        // The key field is filled only by the key menu, never typed.
        keyEdit.setKeyListener(null);
        keyEdit.setOnClickListener(v -> chooseKey());
        headerBar.setOnBackClickListener(v -> confirmExit());
        saveButton.setOnClickListener(v -> save(true));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        IdentityStore store = IdentityStore.Instance;
        if (store.identities == null) {
            store.load(getActivity(), this);
        } else if (identity == null) {
            stop();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (identityId != -1L) {
            outState.putLong("id", identityId);
        }
        outState.putString("keyText", keyText);
        outState.putString("keyName", keyName);
        outState.putBoolean("filled", identity != null);
    }

    /** Fills the fields from the stored identity once the store is loaded. */
    @Override
    public void stop() {
        if (identityId == -1L || getView() == null) {
            return;
        }
        identity = IdentityStore.Instance.findById(identityId);
        if (identity != null && !filled) {
            aliasEdit.setText(identity.alias);
            loginEdit.setText(identity.login);
            passwordEdit.setText(identity.password);
            keyText = identity.keyPair.privatePart;
            keyName = identity.keyPair.privateName;
            keyEdit.setText(keyLabel());
            keyPassEdit.setText(identity.keyPair.passPhrase);
        }
    }

    public String keyLabel() {
        if (TextUtils.isEmpty(keyText)) {
            return "";
        }
        return TextUtils.isEmpty(keyName) ? getString(R.string.identity_key_pasted) : keyName;
    }

    /** An empty key field opens the key menu; a filled one offers replace or delete. */
    public void chooseKey() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(keyText)) {
            showKeyMenu();
            return;
        }
        SimpleDialog.Builder builder = new SimpleDialog.Builder(context);
        builder.cancelable = true;
        builder.message = context.getString(R.string.host_edit_key_choose);
        builder.showInput = false;
        builder.showPositive = true;
        builder.showNegative = true;
        builder.positiveText = context.getString(R.string.host_edit_key_replace);
        builder.negativeText = context.getString(R.string.host_edit_key_delete);
        builder.listener = new SimpleDialog.InputListener() {
            @Override
            public void onPositive(AlertDialog dialog, String input) {
                dialog.dismiss();
                showKeyMenu();
            }

            @Override
            public void onNegative(AlertDialog dialog, String input) {
                dialog.dismiss();
                setKey("", "");
                keyPassEdit.setText("");
            }
        };
        builder.build().show();
    }

    /** The menu's first item (choose a file) reports negative, the second (paste) positive. */
    public void showKeyMenu() {
        DialogHelper.showPrivateKeyMenu(getContext(), new ConfirmListener() {
            @Override
            public void onPositive() {
                PasteKeyDialog.showPasteDialog(getContext(), new PasteKeyDialog.PasteCallback() {
                    @Override
                    public void onPasted(AlertDialog dialog, String customKey) {
                        dialog.dismiss();
                        if (!TextUtils.isEmpty(customKey.trim())) {
                            acceptKey(customKey.trim() + "\n", "");
                        }
                    }

                    @Override
                    public void onCancelled(AlertDialog dialog) {
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onNegative() {
                FileChooserDialog.Options options = new FileChooserDialog.Options(getContext());
                options.fileIconRes = R.drawable.ic_chooser_file;
                options.directoryIconRes = R.drawable.ic_chooser_folder;
                options.callback = path -> readKeyFile(new File(path));
                new FileChooserDialog(options).show();
            }
        });
    }

    public void readKeyFile(File file) {
        try {
            acceptKey(FileUtils.INSTANCE.readKeyFile(file), file.getName());
        } catch (Exception e) {
            DialogHelper.showMessageDialog(getContext(), getString(R.string.err_occured), getString(R.string.ok));
        }
    }

    /** Takes the key only when KeyProviderUtil knows its format. */
    public void acceptKey(String text, String name) {
        File check = null;
        try {
            check = writeCheckFile(text);
            KeyFormat format = KeyProviderUtil.detectFormat(check);
            if (format == KeyFormat.Unknown || format == KeyFormat.SSHv1) {
                DialogHelper.showMessageDialog(getContext(), getString(R.string.identity_key_unknown), getString(R.string.ok));
                return;
            }
            setKey(text, name);
        } catch (IOException e) {
            DialogHelper.showMessageDialog(getContext(), getString(R.string.identity_key_unknown), getString(R.string.ok));
        } finally {
            if (check != null) {
                check.delete();
            }
        }
    }

    /** Loads the key with the passphrase through KeyProviderUtil; false when it can't be read. */
    public boolean keyOpens(String text, String passphrase) {
        File check = null;
        try {
            check = writeCheckFile(text);
            KeyProviderUtil.loadKeyPair(check, TextUtils.isEmpty(passphrase) ? null : passphrase, null);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (check != null) {
                check.delete();
            }
        }
    }

    /** KeyProviderUtil reads files: the key text goes to a private cache file for the check. */
    public File writeCheckFile(String text) throws IOException {
        File check = new File(requireContext().getCacheDir(), "identity_key_check");
        try (FileOutputStream out = new FileOutputStream(check)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return check;
    }

    public void setKey(String text, String name) {
        keyText = text;
        keyName = name;
        keyEdit.setText(keyLabel());
    }

    /**
     * Closes at once when nothing differs from the stored identity; otherwise asks whether to save
     * (yes saves and closes, no closes, cancel stays).
     */
    public void confirmExit() {
        if (identity != null && !isChanged()) {
            getActivity().finish();
            return;
        }
        DialogHelper.showThreeButtonDialog(getActivity(),
                getString(R.string.identities_edit_save_dialog),
                getString(R.string.yes),
                getString(R.string.no),
                getString(R.string.cancel),
                (dialog, which) -> {
                    dialog.dismiss();
                    save(true);
                },
                (dialog, which) -> {
                    dialog.dismiss();
                    getActivity().finish();
                },
                (dialog, which) -> dialog.dismiss());
    }

    public boolean isChanged() {
        String alias = text(aliasEdit);
        return !(alias.isEmpty() ? text(loginEdit) : alias).equals(identity.alias)
                || !text(loginEdit).equals(identity.login)
                || !text(passwordEdit).equals(identity.password)
                || !keyText.equals(identity.keyPair.privatePart)
                || !(keyText.isEmpty() ? "" : text(keyPassEdit)).equals(identity.keyPair.passPhrase);
    }

    public static String text(EditText edit) {
        return edit.getText().toString().trim();
    }

    /** Login is required; the alias falls back to the login. closeAfterSave finishes on success. */
    public void save(final boolean closeAfterSave) {
        final List<Identity> identities = IdentityStore.Instance.identities;
        if (identities == null) {
            DialogHelper.showMessageDialog(getContext(), getString(R.string.err_occured), getString(R.string.ok));
            return;
        }
        String login = text(loginEdit);
        if (login.isEmpty()) {
            loginEdit.setError(getString(R.string.hosts_edit_required_field));
            loginEdit.requestFocus();
            DialogHelper.showMessageDialog(getContext(), getString(R.string.edit_required_fields_error), getString(R.string.ok));
            return;
        }
        // A key that its passphrase does not open is refused.
        if (!keyText.isEmpty() && !keyOpens(keyText, text(keyPassEdit))) {
            keyPassEdit.setError(getString(R.string.identity_key_refused));
            DialogHelper.showMessageDialog(getContext(), getString(R.string.identity_key_refused), getString(R.string.ok));
            return;
        }
        String alias = text(aliasEdit);
        if (alias.isEmpty()) {
            alias = login;
            aliasEdit.setText(alias);
        }
        // A new identity gets an id and joins the list, so later saves edit it.
        if (identity == null) {
            identity = new Identity();
            identity.recordId = IdentityStore.nextId();
            identities.add(identity);
            identityId = identity.recordId;
        }
        identity.alias = alias;
        identity.login = login;
        identity.password = text(passwordEdit);
        identity.keyPair.privatePart = keyText;
        identity.keyPair.privateName = keyText.isEmpty() ? "" : keyName;
        // A key passphrase is never kept without a key.
        identity.keyPair.passPhrase = keyText.isEmpty() ? "" : text(keyPassEdit);

        final AlertDialog loading = SimpleDialog.createMessage(getActivity(), getString(R.string.loading)).show();
        IdentityStore.Instance.save(getActivity(), identities, new IdentityStore.Callback() {
            @Override
            public void onFailure(Exception e) {
                loading.dismiss();
                if (getContext() != null) {
                    DialogHelper.showMessageDialog(getContext(), getString(R.string.err_occured), getString(R.string.ok));
                }
            }

            @Override
            public void onSuccess(List<Identity> list) {
                loading.dismiss();
                if (closeAfterSave && getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }
}
