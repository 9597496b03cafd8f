package app.action.ui;

import app.billing.DirectoryListing.FileEntry;

import java.util.Comparator;

/**
 * Orders file entries by the mode mapped through SortType.ordinal; an unmatched mode makes all entries equal.
 */
public final class FileSortComparator implements Comparator {
    public final int sortMode;

    public FileSortComparator(int i) {
        this.sortMode = i;
    }

    // Sort mode: 0 by name, 1 newest first, 2 largest first, 3 by type descending.
    @Override
    public final int compare(Object obj, Object obj2) {
        int i = this.sortMode;
        FileEntry fileEntry = (FileEntry) obj;
        FileEntry fileEntry2 = (FileEntry) obj2;
        // Later branches reuse c to hold the comparison result.
        int c = SortType.ordinal(i);
        if (c == 0) {
            return fileEntry.getName().compareTo(fileEntry2.getName());
        }
        if (c != 1) {
            if (c != 2) {
                // Arguments are swapped so types sort descending.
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
