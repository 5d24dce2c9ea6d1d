package com.norvarel.open.biz.login.callback;

/**
 * Stand-in of the sign-in SDK: the result of a sign-in call.
 */
public interface LoginCallback<T> {

  void onSuccess(T result);

  void onError(Throwable throwable);

  void onCancel();
}
