/*
 * Shows a log text, taken from the host activity's intent extra "text", in a selectable EditText
 * under a header whose action button opens a menu with save, copy and clear. Save checks storage
 * permissions first. It requests any missing ones and stops; only when all are granted does it
 * open a folder chooser that writes the text to a file named with a timestamp. Copy puts the text
 * on the clipboard. Clear finishes the activity with RESULT_OK and sends the intent's "pos" extra
 * back as "result_pos". mText is read once in onCreateView and every action uses it.
 */
package me.syvavik.common.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.alsarex.adminhands.R;
import me.syvavik.common.dialogs.FileDialog;
import me.syvavik.common.dialogs.MaterialDialogHelper;
import me.syvavik.common.dialogs.MenuDialog;
import me.syvavik.common.logger.Logger;
import app.util.menu.KeyMenuAdapter;
import app.util.menu.KeyMenuItem;
import me.syvavik.common.widgets.HeaderBar;

public class LogsFragment extends Fragment {
    View mRootView;
    HeaderBar mHeader;
    EditText mLog;
    private String mText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_logs, container, false);
        mLog = (EditText) mRootView.findViewById(R.id.log);
        mHeader = (HeaderBar) mRootView.findViewById(R.id.header);
        // getStringExtra returns null when the extra is absent, so mText can be null.
        mText = getActivity().getIntent().getStringExtra("text");
        // Both init calls come after mText is read, because initLog displays it.
        initHeader();
        initLog();
        return mRootView;
    }

    private void initHeader() {
        mHeader.setActionButton(R.drawable.ic_actions_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogActions();
            }
        });
        mHeader.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    private void initLog() {
        mLog.setText(mText);
        mLog.setTextIsSelectable(true);
    }

    private void showLogActions() {
        KeyMenuAdapter adapter = new KeyMenuAdapter(getActivity());
        adapter.addItem(new KeyMenuItem(0, R.string.logs_action_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSave();
            }
        }));
        adapter.addItem(new KeyMenuItem(0, R.string.logs_action_copy, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionCopy();
            }
        }));
        adapter.addItem(new KeyMenuItem(0, R.string.logs_action_clear, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionClear();
            }
        }));
        new MenuDialog.Builder(getActivity())
                .setTitle(getString(R.string.logs_actions))
                .setMenuAdapter(adapter)
                .build().show();
    }

    /**
     * Storage permissions that must all be granted before the save dialog opens.
     */
    String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Collects only the permissions not yet granted and requests just those. When any are missing
     * it returns false right after the request, so actionSave stops without opening the dialog.
     */
    private boolean checkPermissions() {
        List<String> list = new ArrayList<>();
        for (String s: permissions) {
            if (ContextCompat.checkSelfPermission(getContext(), s) != PackageManager.PERMISSION_GRANTED)
                list.add(s);
        }
        if (!list.isEmpty()) {
            // Requested through the activity with request code 100, so the grant result goes to
            // the activity's callback.
            ActivityCompat.requestPermissions(getActivity(), list.toArray(new String[list.size()]), 100);
            return false;
        }
        return true;
    }

    /**
     * The chooser runs in folder-selection mode, so onSelected receives a directory path and the
     * file name is added below.
     */
    public void openSaveDialog() {
        new FileDialog.Builder(getActivity())
                .setFileIcon(R.drawable.ic_chooser_file)
                .setFolderIcon(R.drawable.ic_chooser_folder)
                .setSelectFolderMode(true)
                .setFileDialogListener(new FileDialog.FileDialogListener() {
                    @Override
                    public void onSelected(String file) {
                        // The timestamp has minute resolution. Two saves to the same folder within
                        // one minute produce the same name, and FileWriter replaces the earlier
                        // file. The format uses the default time zone.
                        String path = file + "/logs_" + new SimpleDateFormat("dd.MM.yyyy_HH-mm").format(new Date()) + ".xml";
                        // Starts as null so the finally block can tell whether the file was ever
                        // opened.
                        BufferedWriter writer = null;
                        try {
                            writer = new BufferedWriter(new FileWriter(path));
                            writer.write(mText);
                            // The success message appears before the writer is closed; a later
                            // close failure is only logged.
                            MaterialDialogHelper.showMessage(getContext(), getString(R.string.logs_action_saved),
                                    getString(R.string.ok));
                        } catch (IOException e) {
                            Logger.warn("Error in saving: " + e);
                            MaterialDialogHelper.showMessage(getContext(), getString(R.string.logs_action_save_error),
                                    getString(R.string.ok));
                        } finally {
                            // Closing has its own try, so a close error does not replace the
                            // result already reported to the user.
                            try {
                                if (writer != null)
                                    writer.close();
                            } catch (IOException e) {
                                Logger.warn("Error in closing file: " + e);
                            }
                        }
                    }
                })
                .build().show();
    }

    private void actionSave() {
        if (!checkPermissions())
            return;
        openSaveDialog();
    }

    private void actionCopy() {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is "logs"; the copied content is the full mText.
        ClipData clip = ClipData.newPlainText("logs", mText);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getActivity(), R.string.logs_action_copied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears no text here. It returns the caller's "pos" extra as "result_pos", which defaults to
     * 0 when "pos" is missing, and closes the activity.
     */
    private void actionClear() {
        Intent intent = new Intent();
        intent.putExtra("result_pos", getActivity().getIntent().getIntExtra("pos", 0));
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
