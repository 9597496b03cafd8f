/*
 * Opens a permissions dialog for the selected remote files, starting from "000". The entered value
 * goes to NewFileInputCallback with the fragment and the file list. An empty selection only shows
 * a short toast asking for a file.
 */
package app.ui.hosts;

import android.view.View;
import android.widget.Toast;

import com.alsarex.adminhands.App;

import java.util.List;

import app.util3.DialogHelper;
import com.alsarex.adminhands.R;

public final class SetPermissionsClickListener implements View.OnClickListener {
    public final FtpFragment fragment;
    public final List files;

    public SetPermissionsClickListener(FtpFragment fragment, List files) {
        this.fragment = fragment;
        this.files = files;
    }

    @Override
    public final void onClick(View view) {
        FtpFragment fragment = this.fragment;
        List files = this.files;
        if (files.isEmpty()) {
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(App.app, fragment.getString(R.string.ftp_select_any_file), 0).show();
        } else {
            DialogHelper.showPermissionsDialog(fragment.getActivity(), fragment.getString(R.string.ftp_set_permissions), "000",
                    fragment.getString(R.string.ok), fragment.getString(R.string.cancel),
                    new NewFileInputCallback(fragment, files));
        }
    }
}
