package com.norvarel.game.words.request;

import android.content.Context;

import com.norvarel.framework.core.utils.NameValueUtils;
import com.norvarel.game.words.main.user_label.model.UserLabelModel;

/**
 * The user's labels: whether they are set, the questions, and the chosen answers.
 */
public class UserLabelApi {

  public static void fetch(Context context, ApiCallback<ApiResponse<UserLabelModel>> callback) {
    GameRequest.get(context, "/user/labels", null, UserLabelModel.class, callback);
  }

  /**
   * {@code labels}: JSON object of question key to chosen answer value.
   */
  public static void submit(Context context, String labels, ApiCallback<ApiResponse<Object>> callback) {
    GameRequest.post(context, "/user/labels", NameValueUtils.init().append("labels", labels), Object.class, callback);
  }
}
