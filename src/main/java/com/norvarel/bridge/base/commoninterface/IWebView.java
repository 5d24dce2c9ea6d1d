package com.norvarel.bridge.base.commoninterface;

import android.content.Context;

/**
 * A container that runs page script and carries JS API objects.
 */
public interface IWebView {

  void evaluateJavascript(String script);

  void callHandler(String handlerName, Object[] data);

  Context getContext();

  void addJavascriptObject(Object object, String namespace);
}
