package com.norvarel.qu.open.cocos.request;

/**
 * A failed game API call: the server's code, whether to show the error, and its message.
 */
public class ApiException extends Exception {

  public final int code;
  public final int showErr;

  public ApiException(String message) {
    this(-1, 0, message);
  }

  public ApiException(int code, int showErr, String message) {
    super(message);
    this.code = code;
    this.showErr = showErr;
  }
}
