/*
 * Receives the folder the user picked for exporting hosts. It copies the hosts data into a
 * timestamped XML file there, removes the local hosts file, clears the saved password and sends
 * the user back to the login screen, finishing the current activity. If the copy throws an
 * IOException, nothing is deleted and an error message is shown instead.
 */
package app.ui.hosts;

import android.content.Intent;

import app.common.HostsRepository;
import app.util.dialog.FileChooserDialog;
import app.util3.DialogHelper;

import com.alsarex.adminhands.App;
import com.alsarex.adminhands.R;
import com.alsarex.adminhands.ui.activities.LoginActivity;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import me.syvavik.common.logger.Logger;

public class ExportHostsListener implements FileChooserDialog.FileSelectionCallback {

    public final LoginFragment fragment;

    public ExportHostsListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFileSelected(String path) {
        // Example: a picked path "/sdcard/Download" gives "/sdcard/Download/hosts_" plus the date
        // formatted by App's file date format, plus ".xml".
        String dest = path + "/hosts_" + App.getDateFileFormat().format(new Date()) + ".xml";
        try {
            HostsRepository.INSTANCE.copyHostsTo(fragment.getActivity(), dest);
            // Delete the hosts file and clear the stored password
            new File(fragment.getActivity().getFilesDir().getAbsolutePath() + "/hosts.xml").delete();
            DialogHelper.putStringPreference(fragment.getActivity(), "password", null);
            Intent loginIntent = new Intent(fragment.getActivity(), LoginActivity.class);
            fragment.startActivity(loginIntent);
            fragment.getActivity().finish();
        } catch (IOException e) {
            Logger.warn("Error in copying while exporting: " + e);
            DialogHelper.showMessageDialog(fragment.getActivity(), fragment.getString(R.string.error_unknown), fragment.getString(com.alsarex.adminhands.R.string.ok));
        }
    }
}
