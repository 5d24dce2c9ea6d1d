package com.norvarel.open.biz.login.ui;

import android.app.Activity;
import android.content.Intent;

import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.biz.login.LoginKit;
import com.norvarel.open.biz.login.callback.LoginCallback;
import com.norvarel.open.biz.login.repository.ApiResult;

/**
 * Stand-in of the sign-in SDK's login UI: opens its login page (LoginActivity) over the caller;
 * the page signs the device in through the backend replacement, as a user confirming it would,
 * and then hands the user and the page to the app's LoginUiService as the SDK does.
 */
public class LoginUiHelper {

  private static final LoginUiHelper INSTANCE = new LoginUiHelper();
  private static LoginUiService service;

  public static LoginUiHelper getInstance() {
    return INSTANCE;
  }

  /**
   * The app's LoginUiService, handed in at start.
   */
  public static void setService(LoginUiService loginUiService) {
    service = loginUiService;
  }

  public static void showLogin(Activity activity) {
    INSTANCE.openLogin(activity, "default_login", true);
  }

  public void openLogin(Activity activity, String type, boolean closeable) {
    activity.startActivity(new Intent(activity, LoginActivity.class));
  }

  void signIn(final Activity activity) {
    LoginKit.getInstance().quickLogin(activity, new LoginCallback<ApiResult<UserModel>>() {
      @Override
      public void onSuccess(ApiResult<UserModel> result) {
        if (service != null && result.code == 0 && result.data != null) {
          service.saveUser(activity, result.data);
          service.login(activity, "");
        }
      }

      @Override
      public void onError(Throwable throwable) {
      }

      @Override
      public void onCancel() {
      }
    });
  }
}
