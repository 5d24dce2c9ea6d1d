package com.norvarel.qu.open;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The X5-kernel web view of the H5 container. The X5 kernel is not in this app, so it runs on the
 * system WebView exactly as QAppWebView.
 */
public class QAppX5WebView extends QAppWebView {

  public QAppX5WebView(Context context) {
    super(context);
  }

  public QAppX5WebView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
