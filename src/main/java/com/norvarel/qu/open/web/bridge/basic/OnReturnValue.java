package com.norvarel.qu.open.web.bridge.basic;

/**
 * Receives what the page's JS handler returned for a native callHandler.
 */
public interface OnReturnValue<T> {

  void onValue(T retValue);
}
