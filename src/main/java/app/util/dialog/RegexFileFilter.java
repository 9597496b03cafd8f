/*
 * Filename filter that accepts anything that is not a regular file and accepts files only when the
 * whole name matches pattern; with the pattern .*\.txt it keeps a.txt but drops a.txt.bak.
 */
package app.util.dialog;

import java.io.File;
import java.io.FilenameFilter;

public class RegexFileFilter implements FilenameFilter {
    // We don't filter directories
    public final String pattern;

    @Override
    public boolean accept(File dir, String name) {
        File file = new File(String.format("%s/%s", dir.getPath(), name));
        if (file.isFile()) {
            return file.getName().matches(pattern);
        }

        return true;
    }

    public RegexFileFilter(FileChooserDialog.Options options, String pattern) {
        this.pattern = pattern;
    }
}
