package com.norvarel.bridge.base.apimodel;

/**
 * Answers an asynchronous JS API call: progress data any number of times, then the result.
 */
public interface CompletionHandler {

  void complete(Object data);

  void complete();

  void setProgressData(Object data);

  /**
   * @param complete false keeps the call open for more answers
   */
  void complete(Object data, boolean complete);
}
