/*
 * Wraps one local file path into a single-item upload list and runs FtpFragment.uploadFiles on the
 * UI thread. For example, "/sdcard/a.txt" becomes Pair(file, "a.txt").
 */
package app.ui.hosts;

import androidx.core.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public final class FileListUpdater implements Runnable {
    public final FtpFragment fragment;
    public final String filePath;

    public FileListUpdater(FtpFragment ftpFragment, String str) {
        this.fragment = ftpFragment;
        this.filePath = str;
    }

    @Override
    public final void run() {
        FtpFragment ftpFragment = this.fragment;
        String str = this.filePath;
        Objects.requireNonNull(ftpFragment);
        File file = new File(str);
        ArrayList arrayList = new ArrayList();
        arrayList.add(new Pair(file, file.getName()));
        // If the fragment has lost its activity by the time this runs, the upload is dropped
        // without notice.
        if (ftpFragment.getActivity() != null) {
            ftpFragment.getActivity().runOnUiThread(() -> ftpFragment.uploadFiles(arrayList));
        }
    }
}
