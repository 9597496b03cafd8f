/*
 * Adapts an Apache Commons Net FTP listing to the DirectoryListing interface, which pairs a
 * directory path with a list of FileEntry items. One constructor wraps each FTPFile in a nested
 * File under its own name. The other stores a ready-made entry list by reference, without copying
 * it. Each File reads size, owner, group, timestamp and permissions from the wrapped FTPFile on
 * demand, with -1 or empty-string fallbacks where no FTPFile is held.
 */
package me.syvavik.ftpbot.containers

import app.billing.DirectoryListing
import app.billing.DirectoryListing.FileEntry
import app.billing.DirectoryListing.FileType
import org.apache.commons.net.ftp.FTPFile

import java.util.ArrayList
import java.util.Date

class FTPContainer : DirectoryListing {
    private var mCurrentDir: String
    private var mFiles: MutableList<FileEntry>?

    constructor(currentDir: String, files: List<FTPFile>) {
        mCurrentDir = currentDir
        this.mFiles = ArrayList<FileEntry>()
        // Entries keep the order of the given FTPFile list.
        for (ftpFile: FTPFile in files) {
            this.mFiles!!.add(File(ftpFile))
        }
    }

    /**
     * The parameters come in the reverse order of the first constructor, because with the same
     * order both signatures would erase to (String, List) on the JVM and clash.
     */
    constructor(files: MutableList<FileEntry>, currentDir: String) {
        mCurrentDir = currentDir
        mFiles = files
    }

    override fun getCurrentDir(): String {
        return mCurrentDir
    }

    override fun getFiles(): List<FileEntry?>? {
        return mFiles
    }

    class File : FileEntry {
        private var mFile: FTPFile?
        private var mFileName: String

        constructor(file: FTPFile) {
            mFile = file
            mFileName = file.name
        }

        /**
         * getName reports fileName instead of file.name, while every other value still comes from
         * file.
         */
        constructor(file: FTPFile, fileName: String) {
            mFile = file
            mFileName = fileName
        }

        override fun getSize(): Long {
            return mFile?.size ?: -1
        }

        override fun getName(): String {
            return mFileName
        }

        override fun getGroup(): String {
            return mFile?.group ?: ""
        }

        override fun getUser(): String {
            return mFile?.user ?: ""
        }

        override fun getPermissions(): String {
            val file = mFile ?: return ""
            // the listing form, e.g. "drwxr-xr-x"
            val sb = StringBuilder(if (file.isDirectory) "d" else if (file.isSymbolicLink) "l" else "-")
            // Walks user, group and world in that order and appends r, w, x or '-' for each bit,
            // so the result is always 10 characters; for example, a symlink with only user read
            // and write gives "lrw-------".
            for (access in intArrayOf(FTPFile.USER_ACCESS, FTPFile.GROUP_ACCESS, FTPFile.WORLD_ACCESS)) {
                sb.append(if (file.hasPermission(access, FTPFile.READ_PERMISSION)) 'r' else '-')
                sb.append(if (file.hasPermission(access, FTPFile.WRITE_PERMISSION)) 'w' else '-')
                sb.append(if (file.hasPermission(access, FTPFile.EXECUTE_PERMISSION)) 'x' else '-')
            }
            return sb.toString()
        }

        override fun getTimestamp(): Long {
            // Converts Calendar to Date to epoch milliseconds, and returns -1 when the FTPFile has
            // no timestamp.
            val date: Date? = mFile?.timestamp?.time
            return if (date == null) -1 else date.time
        }

        override fun getObject(): Any? {
            return mFile
        }

        override fun getType(): FileType {
            // Unlike the other getters, this has no fallback: the !! throws NullPointerException
            // when mFile is null. A directory flag wins over a symlink flag.
            val file = mFile!!
            val isDirectory: Boolean = file.isDirectory
            var isSymlink = file.isSymbolicLink
            return if (isDirectory) {
                FileType.DIR
            } else if (isSymlink) {
                FileType.SYMLINK
            } else if (!isDirectory && !isSymlink) {
                FileType.FILE
            } else {
                FileType.UNKNOWN
            }
        }
    }
}
