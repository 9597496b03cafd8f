/*
 * Lists four protocol constants, SSH, TELNET, FTP and SFTP, with no data or behavior.
 */
package me.syvavik.common.helpers;

public enum TabProtocol {
    SSH,
    TELNET,
    FTP,
    SFTP
}
