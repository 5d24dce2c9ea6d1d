/*
 * Receives a request's result, its failure, or its cancellation.
 */
package com.norvarel.qu.open.cocos.request;

public interface IRequestCallback<T> {

  void onSuccess(T response);

  void onFailed(Throwable throwable);

  void onCancel();
}
