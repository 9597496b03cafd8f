package app.sftp

import java.util.LinkedList
import java.util.concurrent.TimeUnit
import net.schmizz.sshj.sftp.PacketType
import net.schmizz.sshj.sftp.RemoteResourceFilter
import net.schmizz.sshj.sftp.RemoteResourceInfo
import net.schmizz.sshj.sftp.Response
import net.schmizz.sshj.sftp.SFTPException

/**
 * Reads remote directory contents.
 *
 * @see READDIR
 */
public class SftpDirectoryReader internal constructor(c: SftpChannel,
                                                      p: String,
                                                      hfb: ByteArray)
    : SftpRequest(c, p, hfb)
{
    /**
     * Lists the contents of remote directory.
     */
    public fun listDirectory(filter: RemoteResourceFilter?): List<RemoteResourceInfo> {
        val res = LinkedList<RemoteResourceInfo>()
        while (true) {
            val reqX = newPacket(PacketType.READDIR)
            val res2 = engine.request(reqX)
            val resp = res2.retrieve(responseTimeout.toLong(), TimeUnit.MILLISECONDS)
            when (resp.type) {
                PacketType.NAME -> {
                    val count = resp.readUInt32AsInt()
                    var i = 0
                    if (count > 0) {
                        do {
                            i++
                            //   name         longname        attrs
                            val rn = resp.readString(engine.getCharset())
                            val longname = resp.readString()
                            val attrs = resp.readFileAttributes()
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
                            val cmp = engine.pathHelper.getComponents(path, rn)
                            val inf = RemoteResourceInfo(cmp, attrs)
                            if (rn == "." || rn == ".."){
                                continue
                            }
                            if (filter == null || filter.accept(inf)) {
                                res.add(inf)
                            }
                        } while (i < count)
                        continue
                    }
                }
                PacketType.STATUS -> {
                    resp.ensureStatusIs(Response.StatusCode.EOF)
                    return res
                }
                else -> throw SFTPException("Unexpected packet: " + resp.type)
            }
        }
    }
}
