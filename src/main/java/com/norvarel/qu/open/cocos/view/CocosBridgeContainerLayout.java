package com.norvarel.qu.open.cocos.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the loading view and the game view; views inside can send a message to the game through
 * its handler.
 */
public class CocosBridgeContainerLayout extends FrameLayout {

  public interface CallJSHandler {
    void callHandler(String handlerName, Object[] args);
  }

  private CallJSHandler handler;

  public CocosBridgeContainerLayout(Context context) {
    super(context);
  }

  public CocosBridgeContainerLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setHandler(CallJSHandler handler) {
    this.handler = handler;
  }

  public void callHandler(String handlerName, Object[] args) {
    if (handler != null) {
      handler.callHandler(handlerName, args);
    }
  }
}
