package com.norvarel.game.words.request;

/**
 * A failed API call: the server's code and message, or code -1 for a network or parse error.
 */
public class GameApiException extends Exception {

  public final int code;
  public final String message;
  public final String requestId;

  public GameApiException(int code, String message, String requestId) {
    super(message);
    this.code = code;
    this.message = message;
    this.requestId = requestId;
  }
}
