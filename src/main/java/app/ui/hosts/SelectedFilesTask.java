/*
 * Collects the name and size of each picked content Uri through DocumentFile. It then passes the
 * list of (Uri, UploadFileInfo) pairs to uploadUris on the UI thread. The toast goes through the
 * main looper and the upload through runOnUiThread, so run() itself may execute on any thread.
 */
package app.ui.hosts;

import androidx.core.util.Pair;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alsarex.adminhands.App;

import androidx.documentfile.provider.DocumentFile;

import app.billing.BaseUploader;

import java.util.ArrayList;

public final class SelectedFilesTask implements Runnable {
    public final FtpFragment fragment;
    public final ArrayList uris;

    @Override
    public final void run() {
        FtpFragment ftpFragment = this.fragment;
        ArrayList urisArg = this.uris;
        ArrayList filesArray = new ArrayList<>();
        for (Uri uri : (ArrayList<Uri>) urisArg) {
            Context context = ftpFragment.getContext();
            // Once the fragment has no context, the task stops, and none of the files is uploaded.
            if (context == null) {
                return;
            }
            DocumentFile file = DocumentFile.fromSingleUri(context, uri);
            String name = file.getName();
            // A single nameless file aborts the whole batch, including files already read, after
            // posting a long toast.
            if (name == null) {
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(App.app, "Some error occur when get the info about selected file(s) file name doesn't exist", Toast.LENGTH_LONG).show());
                return;
            }
            filesArray.add(new Pair(uri, new BaseUploader.UploadFileInfo(name, file.length())));
        }
        if (ftpFragment.getActivity() != null) {
            // Skipped when the fragment is no longer attached to an activity.
            ftpFragment.getActivity().runOnUiThread(() -> ftpFragment.uploadUris(filesArray));
        }
    }

    public SelectedFilesTask(FtpFragment fragment, ArrayList uris) {
        this.fragment = fragment;
        this.uris = uris;
    }
}
