/*
 * Models a directory listing as a current path plus entries whose data comes from abstract
 * getters, with one mutable checked flag kept on each entry.
 */
package app.billing;

import java.util.List;

public interface DirectoryListing {

    String getCurrentDir();
    List<FileEntry> getFiles();

    enum FileType {
        FILE,
        DIR,
        SYMLINK,
        UNKNOWN
    }

    abstract class FileEntry {
        /**
         * The only concrete state on an entry: starts false and changes only through setChecked.
         */
        private boolean isChecked;

        public abstract String getName();
        public abstract FileType getType();
        public abstract long getTimestamp();
        public abstract long getSize();
        public abstract String getPermissions();
        public abstract String getUser();
        public abstract String getGroup();
        public abstract Object getObject();

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }
    }
}
