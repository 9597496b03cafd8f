/*
 * Describes the listing of one directory: its current path and its entries. Each entry reports its
 * name, permissions, size, type, timestamp and owner, and also stores a selection flag that
 * callers can change.
 */
package me.syvavik.ftpbot.containers;

import java.util.List;

public interface IContainer {
    String getCurrentDir();

    List<File> getFiles();

    enum FileType {
        FILE,
        DIR,
        SYMLINK,
        UNKNOWN
    }

    abstract class File {
        public abstract String getName();
        public abstract String getPermissions();
        public abstract long getSize();
        public abstract Object getObject();
        public abstract FileType getType();
        public abstract long getTimestamp();
        public abstract String getUser();
        public abstract String getGroup();
        /**
         * Selection state kept on the entry itself; it is false until setChecked changes it.
         */
        private boolean isChecked;
        public void setChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }
        public boolean isChecked() {
            return isChecked;
        }
    }

}
