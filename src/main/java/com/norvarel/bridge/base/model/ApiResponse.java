package com.norvarel.bridge.base.model;

/**
 * Answers the host gives a page.
 */
public class ApiResponse {

  /**
   * The host page that was opened, and whether it opened.
   */
  public static class OpenNativePageInfo {
    public String url;
    public boolean opened;
  }
}
