/*
 * Lists and stats entries on an SFTP server through one SFTPEngine, with paths taken relative to
 * the mutable base path field. Both operations first resolve the argument against path through
 * resolvePath, so changing path changes where later calls look. Directory listing opens a server
 * handle, reads it through SftpDirectoryReader and always closes it.
 */
package app.sftp;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.schmizz.sshj.sftp.FileAttributes;
import net.schmizz.sshj.sftp.PacketType;
import net.schmizz.sshj.sftp.RemoteResourceFilter;
import net.schmizz.sshj.sftp.RemoteResourceInfo;
import net.schmizz.sshj.sftp.Response;
import net.schmizz.sshj.sftp.SFTPEngine;
import net.schmizz.sshj.sftp.SFTPException;

public class RemoteFolder
{
    public final SFTPEngine channel;
    public String path;

    public RemoteFolder(SFTPEngine sftpChannel) {
        this.channel = sftpChannel;
    }

    public final synchronized String resolvePath(String relativePath) {
        return this.channel.getPathHelper().adjustForParent(this.path, relativePath);
    }

    public List<RemoteResourceInfo> list(String relativePath, RemoteResourceFilter filter) throws IOException {
        SFTPEngine sftpChannel = this.channel;
        String fullPath = this.resolvePath(relativePath);
        // Sends OPENDIR with the path encoded in the server's charset and waits up to the engine
        // timeout; any reply other than HANDLE raises an exception, and the handle bytes identify
        // the open directory.
        byte[] handle = sftpChannel.request(sftpChannel.newRequest(PacketType.OPENDIR).putString(fullPath, sftpChannel.getSubsystem().getRemoteCharset())).retrieve(sftpChannel.getTimeoutMs(), TimeUnit.MILLISECONDS).ensurePacketTypeIs(PacketType.HANDLE).readBytes();
        SftpDirectoryReader reader = new SftpDirectoryReader(sftpChannel, fullPath, handle);
        try {
            return reader.listDirectory(filter);
        }
        finally {
            reader.close();
        }
    }

    // Returns null when the remote file does not exist
    public FileAttributes stat(String relativePath) throws IOException {
        String fullPath = this.resolvePath(relativePath);
        try {
            return this.channel.stat(fullPath);
        }
        catch (SFTPException sftpException) {
            // Only NO_SUCH_FILE maps to null; other status codes and non-SFTP I/O errors still
            // propagate.
            if (sftpException.getStatusCode() == Response.StatusCode.NO_SUCH_FILE) {
                return null;
            }
            throw sftpException;
        }
    }
}
