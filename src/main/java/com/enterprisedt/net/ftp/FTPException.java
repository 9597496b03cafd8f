/*
 * Exception for FTP failures that carries an optional numeric reply code shown in its text form.
 */
package com.enterprisedt.net.ftp;

public class FTPException extends Exception {
  /**
   * -1 means no code; the message-only constructor keeps it.
   */
  public int replyCode = -1;


  public FTPException(String message) {
    super(message);
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer(getClass().getName());
    sb.append(": ");
    // Codes of 0 or below are left out, so a missing code prints just the class name and message.
    if (replyCode > 0) {
      sb.append(replyCode);
      sb.append(" ");
    }
    sb.append(getMessage());

    return sb.toString();
  }

  public FTPException(String message, String replyCode) {
    super(message);

    try {
      // For example ("Not logged in", "530") prints as "...FTPException: 530 Not logged in"; null
      // or non-numeric text leaves -1.
      this.replyCode = Integer.parseInt(replyCode);
    } catch (NumberFormatException nfe) {
      this.replyCode = -1;
    }
  }
}
