/*
 * Starts a download of the selected remote files. A non-empty selection goes to
 * pickDownloadDirectory. An empty one only shows a short toast asking the user to select a file.
 */
package app.ui.hosts;

import android.view.View;
import android.widget.Toast;

import com.alsarex.adminhands.App;

import java.util.List;

import com.alsarex.adminhands.R;

public final class ProcessSelectedClickListener implements View.OnClickListener {
    public final FtpFragment fragment;
    public final List files;

    public ProcessSelectedClickListener(FtpFragment fragment, List files) {
        this.fragment = fragment;
        this.files = files;
    }

    @Override
    public final void onClick(View view) {
        FtpFragment fragment = this.fragment;
        List files = this.files;
        if (!files.isEmpty()) {
            fragment.pickDownloadDirectory(files);
        } else {
            Toast.makeText(App.app, fragment.getString(R.string.ftp_select_any_file), 0).show();
        }
    }
}
