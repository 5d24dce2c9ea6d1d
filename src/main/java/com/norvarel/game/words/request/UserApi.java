package com.norvarel.game.words.request;

import android.content.Context;

import com.norvarel.framework.core.utils.NameValueUtils;
import com.norvarel.game.words.request.model.ResourceInfo;

/**
 * The signed-in user's session with the game server.
 */
public class UserApi {

  /**
   * Syncs the user's session ({@code requestCode} of the sign-in, whether the user is new);
   * answers the user's resource info.
   */
  public static void syncUser(Context context, String requestCode, boolean isNewUser,
                              ApiCallback<ApiResponse<ResourceInfo>> callback) {
    GameRequest.post(context, "/user/sync", NameValueUtils.init()
        .append("request_code", requestCode)
        .append("is_new_user", String.valueOf(isNewUser)), ResourceInfo.class, callback);
  }
}
