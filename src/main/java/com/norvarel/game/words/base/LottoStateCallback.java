package com.norvarel.game.words.base;

/**
 * The outcome of a step: a status and its data.
 */
public interface LottoStateCallback<T> {

  void onResult(int status, T data);
}
