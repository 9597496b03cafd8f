/*
 * An FTPException carrying a message and the server's reply code text.
 */
package com.enterprisedt.net.ftp;

public class FTPConnectionClosedException extends FTPException {
  public FTPConnectionClosedException(String message, String replyCode) {
    super(message,replyCode);
  }
}
