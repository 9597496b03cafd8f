/*
 * Builds the settings screen as a RecyclerView of KeyMenuItem rows, each carrying its own click
 * listener. onCreateView configures the list and calls refreshMenu, which clears and rebuilds
 * every row from current AppPrefs values. The toggle listeners flip a preference and then call
 * refreshMenu again, so the yes/no labels stay current. Import, export and export-all first go
 * through ensureStoragePermissions, which returns true only when both storage permissions are
 * already granted and otherwise starts a permission request. The other rows open activities or
 * list and choice dialogs, or hand work to AppState through listener objects.
 */
package com.alsarex.adminhands.ui.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.app.main.AppState;
import core.app.main.features.FingerprintSupport;
import core.app.main.ui.fragments.ExportAllOptionListener;
import core.app.main.ui.fragments.ImportConfirmListener;
import core.app.main.ui.fragments.LanguageOptionListener;
import core.app.main.ui.fragments.PasswordChangeListener;
import core.app.main.ui.fragments.SettingsBackClickListener;
import core.app.main.ui.fragments.SkipLoginClickListener;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alsarex.adminhands.App;
import com.alsarex.adminhands.R;
import com.alsarex.adminhands.ui.activities.AppearanceActivity;
import com.alsarex.adminhands.ui.activities.ThemeActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lib.common.base.AppPrefs;
import lib.common.base.RecyclerItemClickListener;
import lib.common.base.dialogs.ChoiceDialog;
import lib.common.base.dialogs.DialogUtils;
import lib.common.base.dialogs.FileChooserDialog;
import lib.common.base.dialogs.FileNameFilter;
import lib.common.base.dialogs.ListDialog;
import app.util.menu.KeyMenuAdapter;
import app.util.menu.KeyMenuItem;

import me.syvavik.common.logger.Logger;
import me.syvavik.common.ui.ProtectedFragmentActivity;
import me.syvavik.common.widgets.HeaderBar;

public class SettingsFragment extends Fragment {
    /**
     * Every KeyMenuItem built here gets this id, so rows are told apart only by their list
     * position.
     */
    public static final int NO_ID = 0;

    /**
     * Created lazily on the first refreshMenu call and kept afterwards, so later refreshes reuse
     * the adapter already attached to mList.
     */
    public KeyMenuAdapter menuAdapter;
    /**
     * Finds the tapped row by its position in menuAdapter.items, so the add order in refreshMenu
     * decides which listener runs. For example, position 0 runs themeClickListener.
     */
    public RecyclerItemClickListener.OnItemClickListener itemClickListener = (view, i) -> {
        KeyMenuItem item = menuAdapter.items.get(i);
        item.clickListener.onClick(view);
    };
    public View.OnClickListener themeClickListener = view -> {
        Intent intent = new Intent(getActivity(), ThemeActivity.class);
        startActivity(intent);
    };
    public View.OnClickListener languageClickListener = view -> {
        // This local adapter shadows the field, so the language dialog's rows never touch the
        // settings list.
        KeyMenuAdapter menuAdapter = new KeyMenuAdapter(getActivity());
        String[] languages = getResources().getStringArray(R.array.app_language_options);
        for (int i = 0; i < languages.length; i++) {
            // Each option's listener gets that option's index in app_language_options; for
            // example, the third string gets 2.
            menuAdapter.items.add(new KeyMenuItem(NO_ID, languages[i], new LanguageOptionListener(SettingsFragment.this, i)));
            menuAdapter.notifyDataSetChanged();
        }
        ListDialog.ListDialogBuilder builder = new ListDialog.ListDialogBuilder(getActivity());
        builder.title = getString(R.string.app_language);
        builder.adapter = menuAdapter;
        new ListDialog(builder).show();
    };
    public View.OnClickListener appearanceClickListener = view -> {
        Intent intent = new Intent(getActivity(), AppearanceActivity.class);
        startActivity(intent);
    };
    /**
     * Empty input shows an alert and leaves the input dialog open, so the user can type again.
     */
    public View.OnClickListener changePasswordClickListener = view -> DialogUtils.showInputDialog(getActivity(), R.string.settings_change_mp_prompt, new DialogUtils.PasswordCallback() {
        @Override
        public void onConfirm(AlertDialog dialog, String password) {
            if (password.length() == 0) {
                AppPrefs.showAlert(getContext(), getString(R.string.error_password_empty), getString(R.string.ok));
            } else {
                dialog.dismiss();
                // The new master password is stored in AppState before saveData runs, so the save
                // that follows is made with the new password already set.
                AppState.INSTANCE.setMasterPassword(getActivity(), password);
                // createProgress may return null, so the dialog is shown only when present. The
                // same possibly-null reference goes to PasswordChangeListener, together with the
                // success message id.
                DialogUtils dialogUtils = DialogUtils.createProgress(getActivity(), getString(R.string.loading));
                if (dialogUtils != null) {
                    dialogUtils.show();
                }
                AppState.INSTANCE.saveData(getActivity(), AppState.INSTANCE.credentials, new PasswordChangeListener(SettingsFragment.this, dialogUtils, R.string.settings_change_mp_ok));
            }
        }

        @Override
        public void onCancel(AlertDialog dialog, String password) {
            dialog.dismiss();
        }
    });
    public View.OnClickListener importClickListener = view -> {
        // When a permission is missing, the request starts and nothing else happens; the user has
        // to tap the row again once the permission is granted.
        if (ensureStoragePermissions(SettingsFragment.this)) {
            FileChooserDialog.FileChooserBuilder builder = new FileChooserDialog.FileChooserBuilder(getActivity());
            builder.fileIcon = R.drawable.ic_chooser_file;
            builder.folderIcon = R.drawable.ic_chooser_folder;
            // The filter is given the pattern .*\.xml, which matches names ending in .xml, such as
            // hosts.xml.
            builder.filter = new FileNameFilter(builder, ".*\\.xml");
            builder.listener = path -> {
                // ImportConfirmListener keeps the chosen path and receives whatever is entered in
                // the settings_import_prompt dialog.
                DialogUtils.showInputDialog(getActivity(), R.string.settings_import_prompt, new ImportConfirmListener(SettingsFragment.this, path));
            };
            new FileChooserDialog(builder).show();
        }
    };
    public View.OnClickListener exportClickListener = view -> {
        if (ensureStoragePermissions(SettingsFragment.this)) {
            FileChooserDialog.FileChooserBuilder builder = new FileChooserDialog.FileChooserBuilder(getActivity());
            builder.fileIcon = R.drawable.ic_chooser_file;
            builder.folderIcon = R.drawable.ic_chooser_folder;
            // With directory mode set, the listener's argument is used as a folder, and the file
            // name is appended to it below.
            builder.setDirectoryMode(true);
            builder.listener = dirPath -> {
                // For a chosen folder /sdcard/backup, this gives /sdcard/backup/hosts_ followed by
                // the current date in App.getDateFileFormat's pattern, then .xml.
                String dstPath = dirPath + "/hosts_" + App.getDateFileFormat().format(new Date()) + ".xml";
                try {
                    AppState.INSTANCE.exportData(getActivity(), dstPath);
                    DialogUtils.showText(getActivity(), getString(R.string.settings_export_ok, dstPath));
                } catch (IOException e) {
                    Logger.warn("Error in copying while exporting: " + e);
                    DialogUtils.showText(getActivity(), getString(R.string.error_unknown));
                }
            };
            new FileChooserDialog(builder).show();
        }
    };
    /**
     * Flips rememberFtpPath. Turning it off also makes the refreshMenu call below remove
     * saved_paths.
     */
    public View.OnClickListener rememberFtpClickListener = v -> {
        boolean enabled = AppPrefs.getBoolean(getActivity(), "rememberFtpPath");
        AppPrefs.putBoolean(getActivity(), "rememberFtpPath", !enabled);
        refreshMenu();
    };
    public View.OnClickListener hideMenuClickListener = v -> {
        boolean enabled = AppPrefs.getBoolean(getActivity(), "hideMenuOnStart");
        AppPrefs.putBoolean(getActivity(), "hideMenuOnStart", !enabled);
        refreshMenu();
    };
    public View.OnClickListener exportAllClickListener = view -> {
        // Lists the settings_export_all_options strings, and each ExportAllOptionListener gets its
        // option's index.
        if (ensureStoragePermissions(SettingsFragment.this)) {
            KeyMenuAdapter menuAdapter = new KeyMenuAdapter(SettingsFragment.this.getActivity());
            String[] options = getResources().getStringArray(R.array.settings_export_all_options);
            for (int i = 0; i < options.length; i++) {
                menuAdapter.items.add(new KeyMenuItem(NO_ID, options[i], new ExportAllOptionListener(SettingsFragment.this, i)));
                menuAdapter.notifyDataSetChanged();
            }
            ListDialog.ListDialogBuilder builder = new ListDialog.ListDialogBuilder(SettingsFragment.this.getActivity());
            builder.title = getString(R.string.settings_export_all);
            builder.adapter = menuAdapter;
            new ListDialog(builder).show();
        }
    };
    /**
     * Passes the range 1 to 128 and the stored threads value (10 when unset) to ChoiceDialog. The
     * which value it reports is saved as threads, and the row label is refreshed before the dialog
     * is dismissed.
     */
    public View.OnClickListener threadsClickListener = view -> ChoiceDialog.show(SettingsFragment.this.getActivity(), new ChoiceDialog.ChoiceListener() {
        @Override
        public void onSelected(AlertDialog dialog, int which) {
            AppPrefs.putInt(SettingsFragment.this.getActivity(), "threads", which);
            refreshMenu();
            dialog.dismiss();
        }

        @Override
        public void onCancel(AlertDialog dialog) {
            dialog.dismiss();
        }
    }, 1, 128, AppPrefs.getInt(SettingsFragment.this.getActivity(), "threads", 10));
    public View.OnClickListener fingerprintClickListener = v -> {
        // Without fingerprint support, the row only shows a toast, built by formatting
        // purchases_upgrade_text with the feature name, and the setting stays unchanged.
        if (!FingerprintSupport.isAvailable(SettingsFragment.this.getActivity())) {
            String text = String.format(getString(R.string.purchases_upgrade_text), "Fingerprint auth");
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
            return;
        }
        boolean enabled = AppPrefs.getBoolean(getActivity(), "useFingerprintAuth");
        // The setting is flipped only when at least one fingerprint is enrolled; otherwise a toast
        // asks the user to enroll one.
        if (!AppPrefs.hasEnrolledFingerprints(getContext())) {
            Toast.makeText(getContext(), getString(R.string.settings_please_enroll), Toast.LENGTH_SHORT).show();
            return;
        }
        AppPrefs.putBoolean(getActivity(), "useFingerprintAuth", !enabled);
        refreshMenu();
    };
    public View.OnClickListener askPasswordClickListener = v -> {
        boolean enabled = AppPrefs.getBoolean(getActivity(), "askPasswordBg");
        AppPrefs.putBoolean(getActivity(), "askPasswordBg", !enabled);
        refreshMenu();
    };
    public View.OnClickListener keyboardVibrationClickListener = v -> {
        // keyboardVibration defaults to true both here and in refreshMenu. With no stored value,
        // the row shows yes and the first tap stores false.
        boolean enabled = AppPrefs.getBooleanOrDefault(getActivity(), "keyboardVibration", true);
        AppPrefs.putBoolean(getActivity(), "keyboardVibration", !enabled);
        refreshMenu();
    };
    /**
     * A separate listener object handles this row and receives this fragment; refreshMenu reads
     * the row's yes/no label from skipLoginScreen.
     */
    public final View.OnClickListener skipLoginClickListener = new SkipLoginClickListener(this);
    public RecyclerView.LayoutManager layoutManager;
    @BindView(R.id.header)
    public HeaderBar mHeaderBar;
    @BindView(R.id.list)
    public RecyclerView mList;
    /**
     * These two permissions are what ensureStoragePermissions checks before import, export and
     * export-all.
     */
    public String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Returns true only when every entry of storagePermissions reports 0
     * (PackageManager.PERMISSION_GRANTED). Otherwise it requests just the missing ones under
     * request code 100 and returns false at once, so callers never wait for the user's answer.
     */
    public static boolean ensureStoragePermissions(SettingsFragment settingsFragment) {
        List<String> permissionsToRequest = new ArrayList<>();
        for (String permission : settingsFragment.storagePermissions) {
            int permissionStatus = ContextCompat.checkSelfPermission(settingsFragment.getContext(), permission);
            if (permissionStatus != 0) {
                permissionsToRequest.add(permission);
            }
        }
        if (!permissionsToRequest.isEmpty()) {
            // The host activity must be a ProtectedFragmentActivity or this cast throws. With no
            // activity attached, no request is made, but false is still returned.
            ProtectedFragmentActivity activity = (ProtectedFragmentActivity) settingsFragment.getActivity();
            if (activity != null) {
                activity.protectionEnabled = false;
                String[] permissionsArray = new String[permissionsToRequest.size()];
                ActivityCompat.requestPermissions(activity, permissionsToRequest.toArray(permissionsArray), 100);
            }
            return false;
        }
        return true;
    }

    /**
     * Write text to file
     *
     * @param text file contents to be written
     * @param path destination path of the file
     */
    public static void writeTextFile(SettingsFragment settingsFragment, String text, String path) throws IOException {
        // The writer is closed in finally, so it is released even when write throws. An
        // IOException from opening or writing reaches the caller, while one from close is only
        // logged. FileWriter replaces any existing contents of the file.
        BufferedWriter bWriter = null;
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            bWriter = new BufferedWriter(new FileWriter(path));
            bWriter.write(text);
        } finally {
            if (bWriter != null) {
                try {
                    bWriter.close();
                } catch (IOException e) {
                    Logger.warn("Error in closing file: " + e);
                }
            }
        }
    }

    /**
     * Rebuilds every row on each call, so the labels show current preference values, and row
     * positions follow the add order that itemClickListener relies on.
     */
    public final void refreshMenu() {
        if (menuAdapter == null) {
            menuAdapter = new KeyMenuAdapter(getActivity(), R.layout.item_menu_settings);
        }

        // Clearing first stops repeated calls from appending duplicate rows.
        menuAdapter.items.clear();
        menuAdapter.notifyDataSetChanged();
        menuAdapter.items.add(new KeyMenuItem(NO_ID, R.string.settings_theme, themeClickListener));
        menuAdapter.notifyDataSetChanged();
        menuAdapter.items.add(new KeyMenuItem(NO_ID, R.string.app_language, languageClickListener));
        menuAdapter.notifyDataSetChanged();
        menuAdapter.items.add(new KeyMenuItem(NO_ID, R.string.settings_appearance, appearanceClickListener));
        menuAdapter.notifyDataSetChanged();
        menuAdapter.items.add(new KeyMenuItem(NO_ID, R.string.settings_change_mp, changePasswordClickListener));
        menuAdapter.notifyDataSetChanged();
        menuAdapter.items.add(new KeyMenuItem(NO_ID, R.string.settings_import, importClickListener));
        menuAdapter.notifyDataSetChanged();
        menuAdapter.items.add(new KeyMenuItem(NO_ID, R.string.settings_export, exportClickListener));
        menuAdapter.notifyDataSetChanged();
        menuAdapter.items.add(new KeyMenuItem(NO_ID, R.string.settings_export_all, exportAllClickListener));
        menuAdapter.notifyDataSetChanged();
        // The second line formats the stored threads count into settings_selected; it shows 10
        // when nothing has been chosen yet.
        menuAdapter.items.add(new KeyMenuItem(NO_ID, R.string.settings_threads,
                getString(R.string.settings_selected, AppPrefs.getInt(getActivity(), "threads", 10)),
                threadsClickListener));
        menuAdapter.notifyDataSetChanged();
        menuAdapter.items.add(new KeyMenuItem(NO_ID, R.string.settings_skip_login_screen,
                getString(AppPrefs.getBoolean(getActivity(), "skipLoginScreen") ? R.string.yes : R.string.no),
                skipLoginClickListener));
        menuAdapter.notifyDataSetChanged();
        menuAdapter.items.add(new KeyMenuItem(NO_ID, R.string.settings_hide_menu_on_start,
                getString(AppPrefs.getBoolean(getActivity(), "hideMenuOnStart") ? R.string.yes : R.string.no),
                hideMenuClickListener));
        menuAdapter.notifyDataSetChanged();
        // Reading the flag here also enforces it: while rememberFtpPath is false, every refresh
        // removes any saved_paths value.
        boolean rememberPath = AppPrefs.getBoolean(getActivity(), "rememberFtpPath");
        if (!rememberPath) {
            AppPrefs.remove(getActivity(), "saved_paths");
        }
        menuAdapter.items.add(new KeyMenuItem(NO_ID, R.string.settings_remember_ftp_path,
                getString(rememberPath ? R.string.yes : R.string.no),
                rememberFtpClickListener));
        menuAdapter.notifyDataSetChanged();
        // Without fingerprint hardware this row is left out, so the ask-password and
        // keyboard-vibration rows each move up one position.
        if (AppPrefs.isFingerprintHardwareAvailable(getContext())) {
            menuAdapter.items.add(new KeyMenuItem(NO_ID, R.string.settings_use_fingerprint_auth,
                    getString(AppPrefs.getBoolean(getActivity(), "useFingerprintAuth") ? R.string.yes : R.string.no),
                    fingerprintClickListener));
            menuAdapter.notifyDataSetChanged();
        }
        menuAdapter.items.add(new KeyMenuItem(NO_ID, R.string.settings_ask_password,
                getString(AppPrefs.getBoolean(getActivity(), "askPasswordBg") ? R.string.yes : R.string.no),
                askPasswordClickListener));
        menuAdapter.notifyDataSetChanged();
        menuAdapter.items.add(new KeyMenuItem(NO_ID, R.string.settings_keyboard_vibration,
                getString(AppPrefs.getBooleanOrDefault(getActivity(), "keyboardVibration", true) ? R.string.yes : R.string.no),
                keyboardVibrationClickListener));
        menuAdapter.notifyDataSetChanged();

        // The adapter is attached only once. Later calls change that same adapter's items in
        // place, and the notify calls above redraw the list.
        if (mList.getAdapter() == null) {
            mList.setAdapter(menuAdapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        // The views must be bound before the header and list are used. refreshMenu runs last
        // because it reads and sets mList's adapter.
        ButterKnife.bind(this, v);
        mHeaderBar.setOnBackClickListener(new SettingsBackClickListener(this));
        layoutManager = new LinearLayoutManager(getActivity());
        mList.setHasFixedSize(true);
        mList.setLayoutManager(layoutManager);
        mList.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        mList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), itemClickListener));
        refreshMenu();
        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100 && grantResults.length > 0) {
            int result = grantResults[0];
        }
    }
}
