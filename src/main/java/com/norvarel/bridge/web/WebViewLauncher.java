package com.norvarel.bridge.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norvarel.bridge.base.model.ApiRequest;
import com.norvarel.qu.open.single.activity.QRuntimeWebActivity;
import com.norvarel.qu.open.Const;
import com.norvarel.qu.open.utlis.UrlUtils;

/**
 * Opens a URL in the host's web view activity, once: a URL whose page is still open is not
 * opened again (the page forgets it when it closes).
 */
public class WebViewLauncher {

  public static boolean open(Context context, ApiRequest.WebViewOptions options) {
    if (options == null || TextUtils.isEmpty(options.url) || UrlUtils.isUrlExists(options.url)) {
      return false;
    }
    UrlUtils.addUrl(options.url);
    Intent intent = new Intent(context, QRuntimeWebActivity.class);
    intent.putExtra(Const.WEBVIEW_URL, options.url);
    intent.putExtra("show_bar", true);
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
    return true;
  }
}
