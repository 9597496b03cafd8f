/*
 * Takes a snapshot of one SSHJ RemoteResourceInfo as a FileEntry. It stores the name, mapped type,
 * size, millisecond timestamp, uid and gid, alongside owner, group and permission strings that the
 * caller supplies. A copy constructor clones every field except the name, and getObject returns
 * the entry itself rather than an underlying library object. getIntPermissions turns the stored
 * permission string back into a numeric mode.
 */
package me.syvavik.ftpbot.data

import app.billing.DirectoryListing.FileEntry
import app.billing.DirectoryListing.FileType

import net.schmizz.sshj.sftp.FileMode
import net.schmizz.sshj.sftp.RemoteResourceInfo

class SshjFile() : FileEntry() {
    private var owner = ""
    private var group = ""
    private var permissions = ""
    private var name = ""
    private var type = FileType.UNKNOWN
    /**
     * -1 marks an unset size or timestamp when only the no-arg constructor ran.
     */
    private var size: Long = -1
    private var timestamp: Long = -1
    var uid = -1
        private set
    var gid = -1
        private set

    constructor(
        fileInfo: RemoteResourceInfo,
        owner: String,
        group: String,
        permissions: String
    ) : this() {
        this.owner = owner
        this.group = group
        this.permissions = permissions
        name = fileInfo.name
        // Any mode type other than regular, directory or symlink maps to UNKNOWN.
        type = when (fileInfo.attributes.mode.type) {
            FileMode.Type.REGULAR -> FileType.FILE
            FileMode.Type.DIRECTORY -> FileType.DIR
            FileMode.Type.SYMLINK -> FileType.SYMLINK
            else -> FileType.UNKNOWN
        }
        size = fileInfo.attributes.size
        // SFTP mtime is in seconds, and getTimestamp reports milliseconds, so for example 1500
        // becomes 1500000.
        timestamp = fileInfo.attributes.mtime * 1000L
        uid = fileInfo.attributes.uid
        gid = fileInfo.attributes.gid
    }

    constructor(other: SshjFile, fileName: String) : this() {
        owner = other.owner
        group = other.group
        permissions = other.permissions
        type = other.type
        size = other.size
        timestamp = other.timestamp
        name = fileName
        uid = other.uid
        gid = other.gid
    }

    override fun getGroup(): String = group

    override fun getName(): String = name

    override fun getPermissions(): String = permissions

    override fun getSize(): Long = size

    override fun getTimestamp(): Long = timestamp

    override fun getType(): FileType = type

    override fun getUser(): String = owner

    override fun getObject(): Any = this

    // Converts a permission string like "-rwxr-xr-x" into its numeric (octal) mode value
    fun getIntPermissions(): Int {
        val permissions = permissions
        var binPerms = ""
        // Skips the leading type character and maps each remaining character to 0 for '-' and 1
        // otherwise. The string therefore needs at least 10 characters, and the empty default from
        // the no-arg constructor throws here.
        for (ch in permissions.substring(1)) {
            binPerms += if (ch == '-') "0" else "1"
        }
        val userParse = binPerms.substring(
            0, 3
        ).toInt(2)
        val groupParse = binPerms.substring(
            3, 6
        ).toInt(2)
        val otherParse = binPerms.substring(
            6, 9
        ).toInt(2)
        // Combines the three 3-bit groups as octal digits: "-rwxr-xr-x" gives 111, 101, 101, which
        // is 7*64 + 5*8 + 5 = 493 (0755).
        return userParse * 64 + groupParse * 8 + otherParse
    }
}
