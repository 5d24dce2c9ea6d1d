package com.norvarel.open.biz.login;

import android.content.Context;

import com.norvarel.framework.core.utils.NameValueUtils;
import com.norvarel.game.words.request.ApiCallback;
import com.norvarel.game.words.request.ApiResponse;
import com.norvarel.game.words.request.GameApiException;
import com.norvarel.game.words.request.GameRequest;
import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.biz.login.callback.LoginCallback;
import com.norvarel.open.biz.login.repository.LoginResult;

/**
 * Stand-in of the sign-in SDK: the signed-in user's profile from the backend replacement.
 */
public class LoginManager {

  private static final LoginManager INSTANCE = new LoginManager();

  public static LoginManager getInstance() {
    return INSTANCE;
  }

  public void getUserInfo(Context context, String token, final LoginCallback<LoginResult<UserModel>> callback) {
    GameRequest.get(context.getApplicationContext(), "/user/info", NameValueUtils.init().append("token", token),
        UserModel.class, new ApiCallback<ApiResponse<UserModel>>() {
          @Override
          public void onSuccess(ApiResponse<UserModel> response) {
            LoginResult<UserModel> result = new LoginResult<>();
            result.data = response.data;
            callback.onSuccess(result);
          }

          @Override
          public void onFailure(GameApiException e) {
            callback.onError(e);
          }

          @Override
          public void onCancel() {
            callback.onCancel();
          }
        });
  }
}
