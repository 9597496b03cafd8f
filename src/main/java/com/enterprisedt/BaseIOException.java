/*
 * An IOException that keeps its cause in a public field read back by getCause.
 */
package com.enterprisedt;

import java.io.IOException;

public class BaseIOException extends IOException {
  public Throwable cause;

  @Override
  public Throwable getCause() {
    return cause;
  }

  @Override
  public Throwable initCause(Throwable cause) {
    this.cause = cause;

    return this;
  }
}
