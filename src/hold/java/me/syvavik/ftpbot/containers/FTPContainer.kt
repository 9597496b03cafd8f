package me.syvavik.ftpbot.containers

import app.billing.DirectoryListing
import app.billing.DirectoryListing.FileEntry
import app.billing.DirectoryListing.FileType
import app.net.ftp.model.SettingsScreen

import java.util.ArrayList
import java.util.Date

/**
 * Directory listing built from FTP entries; each raw entry is wrapped in a File so callers see
 * only the FileEntry view.
 */
class FTPContainer : DirectoryListing {
    private var mCurrentDir: String
    private var mFiles: MutableList<FileEntry>?

    constructor(currentDir: String, files: List<SettingsScreen>) {
        mCurrentDir = currentDir
        this.mFiles = ArrayList<FileEntry>()
        for (ftpFile: SettingsScreen in files) {
            // Every entry keeps its own name here; use the File(file, fileName) constructor when a
            // different display name is needed.
            this.mFiles!!.add(File(ftpFile))
        }
    }

    /**
     * Adopts the given list without copying, so later changes to that list show through
     * getFiles().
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
        private var mFile: SettingsScreen?
        private var mFileName: String

        constructor(file: SettingsScreen) {
            mFile = file
            mFileName = file.name
        }

        constructor(file: SettingsScreen, fileName: String) {
            mFile = file
            mFileName = fileName
        }

        override fun getSize(): Long {
            // With no wrapped entry, size is -1, and timestamp below is -1 too; callers should
            // treat -1 as unknown.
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
            return mFile?.permissions ?: ""
        }

        override fun getTimestamp(): Long {
            val date: Date? = mFile?.date
            return if (date == null) -1 else date.time
        }

        override fun getObject(): Any? {
            return mFile
        }

        override fun getType(): FileType {
            // Unlike the other getters this throws when there is no wrapped entry, because of the
            // non-null assertion.
            val file = mFile!!
            val isDirectory: Boolean = file.isDirectory
            var isSymlink = file.isSymbolicLink
            // Directory wins over symlink when both flags are set; the UNKNOWN branch can never be
            // reached since the first three cases cover every pair of flags.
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
