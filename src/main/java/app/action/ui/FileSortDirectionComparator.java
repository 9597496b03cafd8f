package app.action.ui;

import app.billing.DirectoryListing.FileEntry;

import java.util.Comparator;

/**
 * Same ordering as FileSortComparator: the mode is mapped through SortType.ordinal, and unknown modes compare
 * as equal.
 */
public final class FileSortDirectionComparator implements Comparator {
    public final int sortMode;

    public FileSortDirectionComparator(int i) {
        this.sortMode = i;
    }

    // Sort mode: 0 by name, 1 newest first, 2 largest first, 3 by type descending.
    @Override
    public final int compare(Object obj, Object obj2) {
        int i = this.sortMode;
        FileEntry fileEntry = (FileEntry) obj;
        FileEntry fileEntry2 = (FileEntry) obj2;
        int c = SortType.ordinal(i);
        if (c == 0) {
            return fileEntry.getName().compareTo(fileEntry2.getName());
        }
        if (c != 1) {
            if (c != 2) {
                // The second entry's type is compared first, giving descending type order.
                return c != 3 ? 0 : fileEntry2.getType().compareTo(fileEntry.getType());
            } else {
                c = Long.compare(fileEntry2.getSize(), fileEntry.getSize());
            }
        } else {
            c = Long.compare(fileEntry2.getTimestamp(), fileEntry.getTimestamp());
        }
        return c;
    }
}
