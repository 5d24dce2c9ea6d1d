package com.norvarel.framework.http.callback;

import com.norvarel.framework.http.model.APIStatus;
import com.norvarel.framework.http.model.ProgressUpdateEvent;

/**
 * Result of a RequestUtils call, on the main thread.
 */
public interface RequestCallback {

  void onSuccess(Object result);

  void onFailed(APIStatus status);

  void onProgress(ProgressUpdateEvent progress);
}
