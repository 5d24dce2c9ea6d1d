package com.norvarel.game.words.request;

/**
 * Result of an API call, on the main thread: onSuccess with the parsed response when the server
 * answers code 0, onFailure with the server's code and message (or a network error), onCancel
 * when the call was cancelled.
 */
public interface ApiCallback<T> {

  void onSuccess(T response);

  void onFailure(GameApiException e);

  default void onCancel() {
  }
}
