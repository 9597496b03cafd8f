/*
 * Walks a folder tree picked through the storage access framework and collects every folder and
 * file under it. Each item is paired with a path relative to the root folder and a size. The walk
 * is breadth-first over a queue of directory URIs with their path prefixes. Every
 * fragment.getContext call is checked, since the fragment can lose its context during the walk.
 * The finished list is posted to FtpFragment.uploadUris on the UI thread.
 */
package app.ui.hosts;

import android.content.Context;
import android.net.Uri;

import androidx.core.util.Pair;
import androidx.documentfile.provider.DocumentFile;

import app.billing.BaseUploader;
import app.util2.Helpers;

import java.util.ArrayList;

class FileScanRunnable implements Runnable {
    private final FtpFragment fragment;
    private final Uri rootUri;

    public FileScanRunnable(FtpFragment fragment, Uri rootUri) {
        this.fragment = fragment;
        this.rootUri = rootUri;
    }

    @Override
    public final void run() {
        FtpFragment fragment = this.fragment;
        Uri rootUri = this.rootUri;
        ArrayList<Pair<Uri, BaseUploader.UploadFileInfo>> filesList = new ArrayList<>();
        Context context = fragment.getContext();
        // If the fragment is detached, the list stays empty and the early return below skips the
        // upload.
        if (fragment.isAdded() && context != null) {
            ArrayList<Pair<Uri, String>> dirsQueue = new ArrayList<>();
            DocumentFile rootDocument = DocumentFile.fromTreeUri(context, rootUri);
            //noinspection ConstantConditions
            String rootFolderName = rootDocument.getName();
            // The document name can be null, so the last URI path segment names the root folder
            // instead.
            if (rootFolderName == null) {
                rootFolderName = rootUri.getLastPathSegment();
            }
            dirsQueue.add(new Pair<>(rootDocument.getUri(), rootFolderName));
            filesList.add(new Pair<>(rootUri, new BaseUploader.UploadFileInfo(rootFolderName, rootDocument.length())));
            while (!dirsQueue.isEmpty()) {
                // Taking entries from the front keeps the walk breadth-first. Example: a root
                // named docs with a subfolder a and a file x inside it yields the entries docs,
                // docs/a and docs/a/x.
                Uri dirUri = dirsQueue.get(0).first;
                String dirPath = dirsQueue.get(0).second;
                dirsQueue.remove(0);
                Context context1 = fragment.getContext();
                // Once the context is gone, each remaining entry is skipped without adding
                // children, so the queue drains.
                if (context1 == null) {
                    continue;
                }
                if (dirUri == null) {
                    continue;
                }
                for (DocumentFile file : DocumentFile.fromTreeUri(context1, dirUri).listFiles()) {
                    Uri uri = file.getUri();
                    if (file.isDirectory()) {
                        Context context2 = fragment.getContext();
                        if (context2 == null) {
                            continue;
                        }
                        DocumentFile document = DocumentFile.fromTreeUri(context2, uri);
                        // Subfolders are both queued for listing and recorded as entries
                        // themselves, so empty folders still appear in the list.
                        String path = Helpers.newBuilderTwo(dirPath, "/")
                                .append(document.getName()).toString();
                        dirsQueue.add(new Pair<>(uri, path));
                        filesList.add(new Pair<>(uri, new BaseUploader.UploadFileInfo(
                                Helpers.newBuilderTwo(dirPath, "/").append(document.getName()).toString(),
                                document.length()
                        )));
                        continue;
                    }
                    filesList.add(new Pair<>(uri, new BaseUploader.UploadFileInfo(
                            Helpers.newBuilderTwo(dirPath, "/").append(file.getName()).toString(),
                            file.length()
                    )));
                }
            }
        }
        ArrayList<Pair<Uri, BaseUploader.UploadFileInfo>> l = new ArrayList<>(filesList);
        // Nothing is posted when the activity is gone or nothing was collected.
        if (fragment.getActivity() == null || l.isEmpty()) {
            return;
        }
        fragment.getActivity().runOnUiThread(() -> fragment.uploadUris(l));
    }
}
