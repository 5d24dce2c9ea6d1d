package com.norvarel.framework.http.napi.handler;

import android.support.annotation.Nullable;

import com.norvarel.framework.http.napi.HttpRequest;

/**
 * Receives a call's body as text, on the main thread.
 */
public abstract class StringResponseHandler {

  public abstract void onSuccess(@Nullable HttpRequest request, int httpCode, String response);

  public abstract void onFailed(@Nullable HttpRequest request, String url, Throwable error);

  public void onCancel(@Nullable HttpRequest request) {
  }
}
