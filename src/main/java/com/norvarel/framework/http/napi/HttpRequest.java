package com.norvarel.framework.http.napi;

/**
 * One call in flight; a cancelled call reports onCancel instead of its result.
 */
public class HttpRequest {

  public final Method method;
  public final String url;
  private volatile boolean canceled;

  public HttpRequest(Method method, String url) {
    this.method = method;
    this.url = url;
  }

  public void cancel() {
    canceled = true;
  }

  public boolean isCanceled() {
    return canceled;
  }
}
