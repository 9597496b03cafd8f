/*
 * Edits one stored login identity with alias, login, password, key path and key passphrase, and
 * writes it back to the shared IdentityStore. The identity id comes from the activity intent or
 * from saved instance state, and the matching ConnectionProfile is read from the store. When the
 * store is not yet loaded, onResume starts loading it with this fragment as the subscriber;
 * otherwise setupViews fills the form and attaches listeners at once. The static save copies the
 * form into the profile, creating and appending a new profile when none exists, then saves the
 * whole store. confirmExit compares the form with the profile to decide whether leaving needs a
 * save prompt.
 */
package com.alsarex.adminhands.ui.fragments;

import app.base.ui.text.TextFieldUtils;
import app.core.main.data.ConnectionProfile;
import app.core.main.data.IdentityStore;
import app.core.main.events.EventSubscriber;
import app.core.main.ui.handlers.HeaderBackClickListener;
import app.core.main.ui.handlers.HeaderSaveClickListener;
import app.core.main.ui.handlers.KeyOptionsListener;
import app.core.main.ui.handlers.KeyTextWatcher;
import app.core.main.ui.handlers.LoginTextWatcher;
import app.core.main.ui.handlers.SaveCallback;
import app.core.main.ui.handlers.SaveClickListener;
import app.core.main.util.ActivityLockHelper;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import common.dialogs.DialogUtils;

import com.alsarex.adminhands.R;

import kit.app.base.dialogs.FileChooserDialog;
import kit.app.base.dialogs.KeyOptionsDialog;

import me.syvavik.common.ui.ProtectedFragmentActivity;
import me.syvavik.common.widgets.HeaderBar;

public class IdentityEditFragment extends Fragment implements EventSubscriber {
  /**
   * Stays -1 when no stored identity is being edited; set from the intent extra, from saved state,
   * or by save once a new profile gets its id.
   */
  public long identityId = -1L;
  /**
   * Store profile being edited; null until found by id in the store or created by save, and
   * confirmExit compares the form against it.
   */
  public ConnectionProfile identity;

  @BindView(R.id.header) public HeaderBar mHeaderBar;
  @BindView(R.id.identityAlias) public EditText mViewAlias;
  @BindView(R.id.identityLogin) public EditText mViewLogin;
  @BindView(R.id.identityPassword) public EditText mViewPassword;
  @BindView(R.id.identityKey) public EditText mViewKey;
  @BindView(R.id.identityKeyPass) public EditText mViewKeyPass;
  @BindView(R.id.identityButtonSave) public Button mButtonSave;
  /**
   * Kept so dialogs opened later can take their Context from the inflated layout.
   */
  public View rootView;
  /**
   * Guards setupViews so header buttons, click listeners and text watchers are attached once per
   * inflated view set.
   */
  private boolean viewsSetUp;

  /**
   * Static entry point that opens the file chooser on the given fragment.
   */
  public static void openFileChooser(IdentityEditFragment fragment) {
    fragment.showFileChooser();
  }

  /**
   * Leaves at once when the form matches the stored profile, and otherwise asks whether to save
   * before leaving.
   */
  public void confirmExit() {
    String login = null,
        alias = null,
        keyPass = null,
        password = null,
        key = null;
    if (identity != null) {
      // With a blank login every local stays null, so the check below only counts the form as
      // unchanged when every stored field is empty.
      if (mViewLogin != null && !TextUtils.isEmpty(mViewLogin.getText().toString().trim())) {
        login = TextFieldUtils.getText(mViewLogin);
        alias = TextFieldUtils.getText(mViewAlias);
        if (mViewAlias == null || TextUtils.isEmpty(alias)) alias = null;
        if (mViewPassword != null && !TextUtils.isEmpty(mViewPassword.getText().toString().trim()))
          password = TextFieldUtils.getText(mViewPassword);
        // Starts as an empty string, so when no key is entered the stored keyPass must also be
        // empty to count as unchanged.
        keyPass = "";
        if (mViewKey != null && !TextUtils.isEmpty(mViewKey.getText().toString().trim())) {
          key = TextFieldUtils.getText(mViewKey);
          String tmp_kp = TextFieldUtils.getText(mViewKeyPass);
          if (!TextUtils.isEmpty(tmp_kp)) keyPass = tmp_kp;
        } else {
          // An empty key field becomes an empty string, which the comparison treats the same as
          // null.
          key = keyPass;
        }
      }
      // Compare the entered values with the stored identity
      boolean unchanged =
          (!TextUtils.isEmpty(alias)
                  ? !TextUtils.isEmpty(identity.alias) && alias.equals(identity.alias)
                  : TextUtils.isEmpty(identity.alias))
              && (!TextUtils.isEmpty(login)
                  ? !TextUtils.isEmpty(identity.login) && login.equals(identity.login)
                  : TextUtils.isEmpty(identity.login))
              && (!TextUtils.isEmpty(password)
                  ? !TextUtils.isEmpty(identity.password) && password.equals(identity.password)
                  : TextUtils.isEmpty(identity.password))
              && (!TextUtils.isEmpty(key)
                  ? !TextUtils.isEmpty(identity.key) && key.equals(identity.key)
                  : TextUtils.isEmpty(identity.key))
              && (!TextUtils.isEmpty(keyPass)
                  ? !TextUtils.isEmpty(identity.keyPass) && keyPass.equals(identity.keyPass)
                  : TextUtils.isEmpty(identity.keyPass));
      // Example: stored alias "srv" and login "root" with empty password, key and keyPass, and the
      // form showing the same values; every clause is true, so the activity finishes with no
      // prompt.
      if (unchanged) {
        getActivity().finish();
      } else {
        // Yes saves with closeAfterSave true, No discards and finishes, and Cancel only closes the
        // dialog and keeps editing.
        DialogUtils.showConfirmDialog(
            getActivity(),
            getString(R.string.identities_edit_save_dialog),
            getString(R.string.yes),
            getString(R.string.no),
            getString(R.string.cancel),
            (dialog, which) -> {
              save(this, true);
              dialog.dismiss();
            },
            (dialog, which) -> {
              dialog.dismiss();
              // and finalize activity
              getActivity().finish();
            },
            (dialog, which) -> dialog.dismiss());
      }
    } else {
      // With no profile loaded or created yet, nothing can be compared, so leaving always asks.
      DialogUtils.showConfirmDialog(
          getActivity(),
          getString(R.string.identities_edit_save_dialog),
          getString(R.string.yes),
          getString(R.string.no),
          getString(R.string.cancel),
          (dialog, which) -> save(this, true),
          (dialog, which) -> {
            dialog.dismiss();
            // and finalize activity
            getActivity().finish();
          },
          (dialog, which) -> dialog.dismiss());
    }
  }

  public final void showFileChooser() {
    FileChooserDialog.FileChooserBuilder chooserBuilder =
        new FileChooserDialog.FileChooserBuilder(rootView.getContext());
    chooserBuilder.fileIcon = R.drawable.ic_chooser_file;
    chooserBuilder.folderIcon = R.drawable.ic_chooser_folder;
    chooserBuilder.listener =
        new FileChooserDialog.FileChooserListener() {
          @Override
          public void onFileChosen(String path) {
            // Writing the path into the key field also fires the KeyTextWatcher that setupViews
            // attaches.
            mViewKey.setText(path);
          }
        };
    new FileChooserDialog(chooserBuilder).show();
  }

  /**
   * Runs after onCreateView, so an id restored here replaces the one read from the intent.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (savedInstanceState != null) {
      identityId = savedInstanceState.getLong("id", -1L);
      // Only a restored id leads to a store lookup; otherwise identity keeps its current value.
      if (identityId != -1L) {
        IdentityStore store = IdentityStore.Instance;
        identity = store.getIdentity(identityId);
      }
    }
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_identity_edit, container, false);
    ButterKnife.bind(this, rootView);
    this.rootView = rootView;
    // A fresh view set has no listeners or values yet, so setupViews must run fully again for it.
    viewsSetUp = false;

    ProtectedFragmentActivity activity = (ProtectedFragmentActivity) getActivity();
    if (activity != null) {
      activity.protectionEnabled = false;
      ActivityLockHelper.lock(activity, activity);
    }

    // Get ID
    if (getActivity().getIntent().hasExtra("id")) {
      identityId = getActivity().getIntent().getLongExtra("id", -1L);
    }

    // Disable keyboard for key view
    mViewKey.setKeyListener(null);

    return rootView;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Paired with the register call in onResume, so the fragment receives bus events only while it
    // is resumed.
    DialogUtils.getEventBus().unregister(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    IdentityStore store = IdentityStore.Instance;
    // A null list means the store has not been loaded; load receives this fragment as its
    // EventSubscriber, and setupViews runs directly only when the data is already present.
    if (store.identities == null) {
      store.load(getActivity(), this);
    } else {
      // Setting up views
      setupViews();
    }
    DialogUtils.getEventBus().register(this);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (identity != null) {
      // Only an existing profile with a real id is kept across recreation; an unsaved new form
      // comes back empty.
      if (identityId != -1L) outState.putLong("id", identityId);
    }
  }

  @OnClick(R.id.identityKey)
  public void showPublicKeySelector() {
    if (TextUtils.isEmpty(mViewKey.getText().toString().trim())) {
      showFileChooser();
    } else {
      Context context = rootView.getContext();
      KeyOptionsDialog.KeyOptionsBuilder optionsBuilder =
          new KeyOptionsDialog.KeyOptionsBuilder(context);
      optionsBuilder.title = context.getString(R.string.host_edit_key_choose);
      optionsBuilder.allowFileChoose = false;
      optionsBuilder.listener = new KeyOptionsListener(this);
      optionsBuilder.replaceEnabled = true;
      optionsBuilder.deleteEnabled = true;
      optionsBuilder.replaceText = context.getString(R.string.host_edit_key_replace);
      optionsBuilder.deleteText = context.getString(R.string.host_edit_key_delete);
      new KeyOptionsDialog(optionsBuilder).show();
    }
  }

  @Override
  public void setupViews() {
    // A second call, for example after the store finishes loading during a later resume, would
    // otherwise add duplicate header buttons and watchers.
    if (viewsSetUp) return;
    viewsSetUp = true;
    mHeaderBar.setOnBackClickListener(new HeaderBackClickListener(this));
    mHeaderBar.addActionButton(R.drawable.ic_save_black_24dp, new HeaderSaveClickListener(this));
    // Only non-empty stored values are written, so empty fields keep the layout's own contents.
    if (identityId != -1L) {
      IdentityStore store = IdentityStore.Instance;
      ConnectionProfile profile = store.getIdentity(identityId);
      if (profile != null) {
        if (mViewAlias != null && !TextUtils.isEmpty(profile.alias))
          mViewAlias.setText(profile.alias);
        if (mViewLogin != null && !TextUtils.isEmpty(profile.login))
          mViewLogin.setText(profile.login);
        if (mViewPassword != null && !TextUtils.isEmpty(profile.password))
          mViewPassword.setText(profile.password);
        if (mViewKey != null && !TextUtils.isEmpty(profile.key)) {
          mViewKey.setText(profile.key);
          // A passphrase is shown only together with a key, matching how save clears both when no
          // key is set.
          if (!TextUtils.isEmpty(profile.keyPass)) mViewKeyPass.setText(profile.keyPass);
        }
      }
    }
    if (mButtonSave != null) mButtonSave.setOnClickListener(new SaveClickListener(this));
    // Watchers are attached after the setText calls above, so filling the form does not trigger
    // them.
    mViewLogin.addTextChangedListener(new LoginTextWatcher(this));
    mViewKey.addTextChangedListener(new KeyTextWatcher(this));
    // The profile is assigned last; confirmExit and save work with this object.
    if (identityId != -1L) {
      IdentityStore store = IdentityStore.Instance;
      identity = store.getIdentity(identityId);
    }
  }

  /**
   * Validates the form, copies it into the profile and saves the store, leaving the loading dialog
   * and the closeAfterSave choice to SaveCallback.
   */
  public static void save(IdentityEditFragment fragment, boolean closeAfterSave) {
    // Without a loaded list there is nowhere to add or save the profile, so only an error message
    // is shown.
    if (IdentityStore.Instance.identities == null) {
      DialogUtils.showMessage(
          fragment.getContext(), fragment.getString(R.string.err_occured), fragment.getString(R.string.ok));
    } else {
      KeyOptionsDialog loadingDialog =
          KeyOptionsDialog.createLoading(fragment.getActivity(), fragment.getString(R.string.loading));
      loadingDialog.show();
      String login;
      if (fragment.mViewLogin != null
          && !TextUtils.isEmpty(fragment.mViewLogin.getText().toString().trim())) {
        login = TextFieldUtils.getText(fragment.mViewLogin);
      } else {
        login = "";
      }
      String alias = TextFieldUtils.getText(fragment.mViewAlias);
      // A blank login marks the field, closes the loading dialog and shows a message, and nothing
      // is changed or saved.
      if (TextUtils.isEmpty(login)) {
        fragment.mViewLogin.setError(fragment.getString(R.string.hosts_edit_required_field));
        fragment.mViewLogin.requestFocus();
        loadingDialog.close();
        DialogUtils.showMessage(
            fragment.getContext(),
            fragment.getString(R.string.edit_required_fields_error),
            fragment.getString(R.string.ok));
      } else {
        // Alias falls back to the login
        if (TextUtils.isEmpty(alias)) {
          fragment.mViewAlias.setText(login);
          alias = login;
        }
        // A new profile gets a generated id and is appended to the store list, and identityId is
        // updated, so later saves edit the same object instead of appending again.
        if (fragment.identity == null) {
          fragment.identity = new ConnectionProfile();
          fragment.identity.id = IdentityStore.generateId();
          IdentityStore.Instance.identities.add(fragment.identity);
          fragment.identityId = fragment.identity.id;
        }
        fragment.identity.login = login;
        String password = TextFieldUtils.getText(fragment.mViewPassword);
        String key = TextFieldUtils.getText(fragment.mViewKey);
        // After the fallback above the alias is only empty if the login was, which the earlier
        // check rules out.
        if (!TextUtils.isEmpty(alias)) {
          fragment.identity.alias = alias;
        } else {
          fragment.identity.alias = "";
        }
        if (fragment.mViewPassword != null && !TextUtils.isEmpty(password)) {
          fragment.identity.password = password;
        } else {
          fragment.identity.password = "";
        }
        // Without a key both key and passphrase are cleared, so a passphrase is never stored on
        // its own.
        if (fragment.mViewKey != null && !TextUtils.isEmpty(key)) {
          fragment.identity.key = key;
          String keyPass = TextFieldUtils.getText(fragment.mViewKeyPass);
          if (!TextUtils.isEmpty(keyPass)) {
            fragment.identity.keyPass = keyPass;
          } else {
            fragment.identity.keyPass = "";
          }
        } else {
          ConnectionProfile profile = fragment.identity;
          profile.key = "";
          profile.keyPass = "";
        }
        // The whole identity list is written, including a profile appended above.
        IdentityStore.Instance.save(
            fragment.getContext(), new SaveCallback(fragment, loadingDialog, closeAfterSave));
      }
    }
  }
}
