package com.norvarel.qu.open;

/**
 * Argument and extra keys of the web pages.
 */
public class Const {

  public static final String WEBVIEW_URL = "webview_url";
  public static final String WEBVIEW_MODE = "webview_mode";
}
