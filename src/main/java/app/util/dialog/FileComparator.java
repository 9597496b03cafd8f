/*
 * Orders files for the chooser's listing through one shared, stateless instance.
 */
package app.util.dialog;

import java.io.File;
import java.util.Comparator;

public final class FileComparator implements Comparator<File> {
    public static final FileComparator INSTANCE = new FileComparator();

    // Directories before files, then alphabetical order by path.
    @Override
    public int compare(File f1, File f2) {
        int mode = FileChooserDialog.DEFAULT_MODE;
        if (f1.isDirectory() && f2.isFile())
            return -1;
        else if (f1.isFile() && f2.isDirectory())
            return 1;

        // String order compares UTF-16 code units, so case matters: /B sorts before /a. Entries
        // that are neither file nor directory also fall through to this step.
        return f1.getPath().compareTo(f2.getPath());
    }
}
