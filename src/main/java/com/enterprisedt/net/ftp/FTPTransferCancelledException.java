package com.enterprisedt.net.ftp;

/**
 * Thrown when a running transfer was stopped on request.
 */
public class FTPTransferCancelledException extends FTPException {
  public FTPTransferCancelledException() {
    super("Transfer was cancelled");
  }
}
