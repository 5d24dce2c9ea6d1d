package com.norvarel.bridge.base;

import com.norvarel.bridge.base.commoninterface.IWebView;

/**
 * Injected JS API objects that a container would answer calls with before its own. This app
 * injects none: every container registers its objects with addJavascriptObject, so nothing
 * resolves here and the container's own objects answer.
 */
public class JSApiResolver {

  public static void init(IWebView container) {
  }

  public static Object getApiObj(String namespace, String name) {
    return null;
  }

  public static boolean hasMethod(String name) {
    return false;
  }
}
