/*
 * Takes a loaded directory listing for the files screen. It stores the listing as the transport's
 * last container, shows its current directory and binds its entries to the list. The adapter is
 * built once and reused after that.
 */
package app.ui.hosts;

import app.action.ui.FileListAdapter;
import app.billing.DirectoryListing;

public final class ContainerLoadedListener implements FilesFragment.ListCallback {
    public final FilesFragment fragment;

    public ContainerLoadedListener(FilesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFilesLoaded(DirectoryListing container) {
        this.fragment.transport.lastContainer = container;
        this.fragment.pathView.setText(container.getCurrentDir());
        // On the first load the adapter is built with a panel listener. Later loads only swap its
        // files, so the adapter and its listener stay the same.
        if (this.fragment.adapter == null) {
            this.fragment.adapter = new FileListAdapter(
                    this.fragment.getActivity(),
                    container.getFiles(),
                    new PanelListenerHolder(fragment)
            );
        } else {
            this.fragment.adapter.setFiles(container.getFiles());
        }
        this.fragment.recyclerView.setAdapter(this.fragment.adapter);
    }
}
