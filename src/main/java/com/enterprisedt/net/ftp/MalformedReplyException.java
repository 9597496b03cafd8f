/*
 * An FTPException for replies that cannot be parsed, built with a message only, so its replyCode
 * stays -1.
 */
package com.enterprisedt.net.ftp;

public class MalformedReplyException extends FTPException {
  public MalformedReplyException(String message) {
    super(message);
  }
}
