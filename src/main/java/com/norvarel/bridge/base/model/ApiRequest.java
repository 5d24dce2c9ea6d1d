package com.norvarel.bridge.base.model;

/**
 * Requests a page makes of the host.
 */
public class ApiRequest {

  /**
   * Open a page in the host's web view activity.
   */
  public static class WebViewOptions {
    public String url;
  }

  /**
   * Open a page of the host app (feedback and the like) in its web view.
   */
  public static class OpenHostWebViewItem {
    public String url;
  }
}
