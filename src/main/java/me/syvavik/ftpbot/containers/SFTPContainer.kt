/*
 * Returns a prebuilt list of SFTP FileEntry items and their directory path unchanged through the
 * DirectoryListing interface.
 */
package me.syvavik.ftpbot.containers

import app.billing.DirectoryListing
import app.billing.DirectoryListing.FileEntry

class SFTPContainer(
    private val mFiles: List<FileEntry>,
    private val mCurrentDir: String
) : DirectoryListing {

    override fun getFiles(): List<FileEntry> {
        return mFiles
    }

    override fun getCurrentDir(): String {
        return mCurrentDir
    }
}
