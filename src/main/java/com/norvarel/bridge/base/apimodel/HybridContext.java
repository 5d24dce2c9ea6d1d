package com.norvarel.bridge.base.apimodel;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.norvarel.framework.core.common.App;

/**
 * What a JS API call runs against: the web view that called it, its context and activity.
 * Containers without a web view (the Cocos runtime) override the getters.
 */
public class HybridContext {

  public View mWebView;

  public Context getContext() {
    return mWebView != null ? mWebView.getContext() : App.get();
  }

  public Activity getActivity() {
    Context context = getContext();
    while (context instanceof ContextWrapper) {
      if (context instanceof Activity) {
        return (Activity) context;
      }
      context = ((ContextWrapper) context).getBaseContext();
    }
    return null;
  }

  public View getWebView() {
    return mWebView;
  }
}
