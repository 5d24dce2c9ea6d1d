package com.norvarel.qu.open;

import android.app.Activity;

import com.norvarel.bridge.base.apimodel.HybridContext;
import com.norvarel.bridge.base.model.ApiRequest;
import com.norvarel.bridge.base.model.ApiResponse;
import com.norvarel.framework.core.callback.ActionCallback;

/**
 * What the host app does for the H5 and mini-game containers: the signed-in user's token, the
 * sign-in page, and the host's own web pages.
 */
public interface IH5LocaleBridge {

  /**
   * The signed-in user's token; empty when nobody is signed in.
   */
  String getToken(Activity activity);

  /**
   * Opens the host's sign-in.
   */
  void login(Activity activity);

  /**
   * Opens a host web page for the page in {@code context}; {@code callback} hears what opened.
   */
  void openHostWebview(HybridContext context, ApiRequest.OpenHostWebViewItem item,
                       ActionCallback<ApiResponse.OpenNativePageInfo> callback);
}
