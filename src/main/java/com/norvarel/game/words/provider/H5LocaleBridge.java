/*
 * Registered as the single IH5LocaleBridge service. It answers container requests with the
 * signed-in user's token, opens the sign-in UI, and opens a host web view for a url. The web view
 * result goes back through the callback as a url and an opened flag.
 */
package com.norvarel.game.words.provider;

import android.app.Activity;

import com.norvarel.bridge.base.apimodel.HybridContext;
import com.norvarel.bridge.base.model.ApiRequest;
import com.norvarel.bridge.base.model.ApiResponse;
import com.norvarel.bridge.web.WebViewLauncher;
import com.norvarel.framework.core.callback.ActionCallback;
import com.norvarel.framework.core.service.QkServiceDeclare;
import com.norvarel.open.biz.login.ui.LoginUiHelper;
import com.norvarel.open.qbase.account.AccountHelper;
import com.norvarel.qu.open.IH5LocaleBridge;

/**
 * What this app does for the H5 and mini-game containers: the signed-in user's token, the
 * sign-in page, and host pages in the app's web view.
 */
@QkServiceDeclare(api = IH5LocaleBridge.class, singleton = true)
public class H5LocaleBridge implements IH5LocaleBridge {

  @Override
  public String getToken(Activity activity) {
    String token = AccountHelper.getUser().getToken();
    // A missing token becomes "", so callers never get null.
    return token == null ? "" : token;
  }

  @Override
  public void login(Activity activity) {
    LoginUiHelper.showLogin(activity);
  }

  @Override
  public void openHostWebview(HybridContext context, ApiRequest.OpenHostWebViewItem item,
                              ActionCallback<ApiResponse.OpenNativePageInfo> callback) {
    // Only the url is copied into the options, and all other web view options keep their defaults.
    ApiRequest.WebViewOptions options = new ApiRequest.WebViewOptions();
    options.url = item.url;
    ApiResponse.OpenNativePageInfo info = new ApiResponse.OpenNativePageInfo();
    info.url = item.url;
    // Records whether the launcher reported the page as opened, for example false if it could not
    // start it.
    info.opened = WebViewLauncher.open(context.getContext(), options);
    // The callback is optional, and without one the result is dropped.
    if (callback != null) {
      callback.action(info);
    }
  }
}
