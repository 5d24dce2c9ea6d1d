/*
 * Download progress: the url, bytes written so far, and the expected total, which is -1 when the
 * length is unknown.
 */
package com.norvarel.framework.http.model;

public class ProgressUpdateEvent {

  public final String url;
  public final long bytes;
  public final long total;

  public ProgressUpdateEvent(String url, long bytes, long total) {
    this.url = url;
    this.bytes = bytes;
    this.total = total;
  }
}
