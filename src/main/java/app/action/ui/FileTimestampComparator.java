package app.action.ui;

import app.billing.DirectoryListing.FileEntry;

import java.util.Comparator;

/**
 * Only mode 1 sorts by time, newest first; modes 0, 2 and 3 sort by name, and any other mode keeps
 * entries equal.
 */
public final class FileTimestampComparator implements Comparator {
    public final int sortMode;

    public FileTimestampComparator(int i) {
        this.sortMode = i;
    }

    // Sort mode: 1 newest first; 0, 2 and 3 fall back to name order.
    @Override
    public final int compare(Object obj, Object obj2) {
        int i = this.sortMode;
        FileEntry fileEntry = (FileEntry) obj;
        FileEntry fileEntry2 = (FileEntry) obj2;
        int c = SortType.ordinal(i);
        if (c != 0) {
            if (c != 1) {
                if (!(c == 2 || c == 3)) {
                    return 0;
                }
            } else {
                return Long.compare(fileEntry2.getTimestamp(), fileEntry.getTimestamp());
            }
        }
        return fileEntry.getName().compareTo(fileEntry2.getName());
    }
}
