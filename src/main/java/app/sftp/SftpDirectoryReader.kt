/*
 * Lists a remote SFTP directory by sending READDIR on an open handle until the server answers with
 * an EOF status. Each entry is collected as a RemoteResourceInfo, except "." and "..", which are
 * skipped. The permissions, owner and group parsed from each entry's long name are kept in a weak,
 * synchronized side map keyed by its FileAttributes. The owner and group extension properties read
 * those values back.
 */
package app.sftp

import java.util.Collections
import java.util.LinkedList
import java.util.WeakHashMap
import java.util.concurrent.TimeUnit
import net.schmizz.sshj.sftp.FileAttributes
import net.schmizz.sshj.sftp.PacketType
import net.schmizz.sshj.sftp.RemoteResource
import net.schmizz.sshj.sftp.RemoteResourceFilter
import net.schmizz.sshj.sftp.RemoteResourceInfo
import net.schmizz.sshj.sftp.Response
import net.schmizz.sshj.sftp.SFTPEngine
import net.schmizz.sshj.sftp.SFTPException

/**
 * Reads remote directory contents.
 *
 * @see READDIR
 */
public class SftpDirectoryReader internal constructor(c: SFTPEngine,
                                                      p: String,
                                                      hfb: ByteArray)
    : RemoteResource(c, p, hfb)
{
    /**
     * Lists the contents of remote directory.
     */
    public fun listDirectory(filter: RemoteResourceFilter?): List<RemoteResourceInfo> {
        val res = LinkedList<RemoteResourceInfo>()
        // Each READDIR answer carries one batch of entries, so requests repeat until a STATUS
        // packet ends the listing.
        while (true) {
            val reqX = newRequest(PacketType.READDIR)
            val res2 = requester.request(reqX)
            val resp = res2.retrieve(requester.timeoutMs.toLong(), TimeUnit.MILLISECONDS)
            when (resp.type) {
                PacketType.NAME -> {
                    // A NAME packet with zero entries reads nothing, and the loop sends the next
                    // READDIR.
                    val count = resp.readUInt32AsInt()
                    var i = 0
                    if (count > 0) {
                        do {
                            // The counter is advanced first, so the continue that skips "." and
                            // ".." still moves toward the while condition.
                            i++
                            //   name         longname        attrs
                            val rn = resp.readString(requester.subsystem.remoteCharset)
                            val longname = resp.readString()
                            val attrs = resp.readFileAttributes()
                            // The long name is split on spaces with empty tokens dropped. For
                            // example, "drwxr-xr-x   2 root wheel 64 ..." gives parts[0] as
                            // permissions, parts[2] as owner and parts[3] as group. With fewer
                            // than four tokens, the index error is swallowed before any field is
                            // stored, so owner and group later read "".
                            try {
                                val parts = ArrayList<String>()
                                for(x in longname.split(" ")) {
                                    if (x.isNotEmpty()) {
                                        parts.add(x)
                                    }
                                }
                                val zPerm = parts[0]
                                val zUid = parts[2]
                                val zGid = parts[3]
                                attrs.setStrPermissions(zPerm)
                                attrs.setOwnerAndGroup(zUid, zGid)
                            } catch (t: Throwable) {
                            }
                            // All three fields of an entry are read before "." or ".." is skipped,
                            // which keeps the packet's read position on the next entry.
                            val cmp = requester.pathHelper.getComponents(path, rn)
                            val inf = RemoteResourceInfo(cmp, attrs)
                            if (rn == "." || rn == ".."){
                                continue
                            }
                            // A null filter accepts every entry.
                            if (filter == null || filter.accept(inf)) {
                                res.add(inf)
                            }
                        } while (i < count)
                        continue
                    }
                }
                PacketType.STATUS -> {
                    // Any status other than EOF makes ensureStatusIs fail, so a listing ends
                    // cleanly only on EOF.
                    resp.ensureStatusIs(Response.StatusCode.EOF)
                    return res
                }
                else -> throw SFTPException("Unexpected packet: " + resp.type)
            }
        }
    }
}

/**
 * sshj's FileAttributes is final and has no room for the long name's fields, so the permissions,
 * owner and group read with each attributes object are kept beside it while it is in use.
 */
private val longNameFields = Collections.synchronizedMap(WeakHashMap<FileAttributes, Array<String>>())

/**
 * The array is created on first use with three empty slots: 0 holds permissions, 1 the owner and 2
 * the group. Weak keys let an entry drop once its attributes object is unreachable.
 */
private fun FileAttributes.fields() = longNameFields.getOrPut(this) { arrayOf("", "", "") }

fun FileAttributes.setStrPermissions(permissions: String) {
    fields()[0] = permissions
}

fun FileAttributes.setOwnerAndGroup(owner: String, group: String) {
    fields()[1] = owner
    fields()[2] = group
}

/** The owner's name from the long name, or "" when the server's long name gave none. */
val FileAttributes.owner: String get() = longNameFields[this]?.get(1) ?: ""

/** The group's name from the long name, or "" when the server's long name gave none. */
val FileAttributes.group: String get() = longNameFields[this]?.get(2) ?: ""
