package com.norvarel.qu.open.web.qruntime.interfaces;

import android.graphics.Bitmap;
import android.view.View;

/**
 * A web view's page loading, as the container hears it.
 */
public interface IPageLifeCycleListener {

  void pageStart(View view, String url, Bitmap favicon);

  void pageFinish(View view, String url);

  void pageError(View view, String url);

  /**
   * True when the container handled the URL itself (the web view does not load it).
   */
  boolean shouldOverrideUrlLoading(View view, String url);
}
