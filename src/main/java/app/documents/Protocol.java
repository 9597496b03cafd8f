/*
 * Protocols saved by ordinal in action settings; keep this order fixed.
 */
package app.documents;

public enum Protocol {
    SSH,
    TELNET,
    FTP,
    HTTP
}
