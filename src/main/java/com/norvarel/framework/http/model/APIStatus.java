/*
 * Failure status of a request-layer call: a code, such as -1 from downloads, and its cause.
 */
package com.norvarel.framework.http.model;

public class APIStatus {

  public final int code;
  public final Throwable throwable;

  public APIStatus(int code, Throwable throwable) {
    this.code = code;
    this.throwable = throwable;
  }
}
