package com.norvarel.open.biz.login;

import android.app.Activity;
import android.content.Context;

import com.norvarel.framework.core.utils.NameValueUtils;
import com.norvarel.game.words.request.ApiCallback;
import com.norvarel.game.words.request.ApiResponse;
import com.norvarel.game.words.request.GameApiException;
import com.norvarel.game.words.request.GameRequest;
import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.biz.login.callback.LoginCallback;
import com.norvarel.open.biz.login.repository.ApiResult;
import com.norvarel.open.qbase.device.DeviceIdProvider;

/**
 * Stand-in of the sign-in SDK: signs this device in through the backend replacement.
 * restoreLogin gets back the account this device signed in with before; quickLogin signs the
 * device in, making its account on first use.
 */
public class LoginKit {

  private static final LoginKit INSTANCE = new LoginKit();

  public static LoginKit getInstance() {
    return INSTANCE;
  }

  /**
   * The stand-in needs no set-up.
   */
  public void init(Activity activity) {
  }

  public void restoreLogin(Activity activity, LoginCallback<ApiResult<UserModel>> callback) {
    signIn(activity, "/login/restore", callback);
  }

  public void quickLogin(Activity activity, LoginCallback<ApiResult<UserModel>> callback) {
    signIn(activity, "/login/quick", callback);
  }

  void signIn(Activity activity, String path, final LoginCallback<ApiResult<UserModel>> callback) {
    Context app = activity.getApplicationContext();
    GameRequest.post(app, path, NameValueUtils.init().append("device", DeviceIdProvider.getDeviceId(app)),
        UserModel.class, new ApiCallback<ApiResponse<UserModel>>() {
          @Override
          public void onSuccess(ApiResponse<UserModel> response) {
            ApiResult<UserModel> result = new ApiResult<>();
            result.code = response.code;
            result.data = response.data;
            callback.onSuccess(result);
          }

          @Override
          public void onFailure(GameApiException e) {
            if (e.code > 0) {
              ApiResult<UserModel> result = new ApiResult<>();
              result.code = e.code;
              result.msg = e.message;
              callback.onSuccess(result);
            } else {
              callback.onError(e);
            }
          }

          @Override
          public void onCancel() {
            callback.onCancel();
          }
        });
  }
}
