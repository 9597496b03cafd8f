/*
 * Lists four connection protocols: SSH, Telnet, FTP and HTTP.
 */
package com.alsarex.adminhands.actions;

public enum Protocol {
    SSH, TELNET, FTP, HTTP
}
