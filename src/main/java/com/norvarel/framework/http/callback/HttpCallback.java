/*
 * Base class for callbacks that only need onSuccess and onFailed. Download progress events are
 * dropped.
 */
package com.norvarel.framework.http.callback;

import com.norvarel.framework.http.model.ProgressUpdateEvent;

/**
 * A RequestCallback that ignores progress.
 */
public abstract class HttpCallback implements RequestCallback {

  @Override
  public void onProgress(ProgressUpdateEvent progress) {
  }
}
