package com.norvarel.open.biz.login.ui;

import android.app.Activity;

import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.biz.login.LoginKit;
import com.norvarel.open.biz.login.callback.LoginCallback;
import com.norvarel.open.biz.login.repository.ApiResult;

/**
 * Stand-in of the sign-in SDK's login page: it shows no page; it signs the device in through the
 * backend replacement, as a user confirming the page would, and then hands the user to the app's
 * LoginUiService as the SDK does.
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

  public void openLogin(final Activity activity, String type, boolean closeable) {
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
