/*
 * Fetches one category's home feed from /home/feeds with category_id as its parameter and passes
 * the response, the failure or the cancellation straight on to the caller's callback.
 */
package com.norvarel.game.words.home;

import android.app.Activity;

import com.norvarel.framework.core.utils.NameValueUtils;
import com.norvarel.game.words.home.model.HomeFeedsModel;
import com.norvarel.game.words.request.ApiCallback;
import com.norvarel.game.words.request.ApiResponse;
import com.norvarel.game.words.request.GameApiException;
import com.norvarel.game.words.request.GameRequest;

/**
 * The home feed: the games of one category.
 */
public class HomeApi {

  public static void getFeeds(Activity activity, String categoryId, final ApiCallback<ApiResponse<HomeFeedsModel>> callback) {
    // Each of the three outcomes is handed to callback unchanged, so callback must not be null.
    GameRequest.get(activity, "/home/feeds", NameValueUtils.init().append("category_id", categoryId),
        HomeFeedsModel.class, new ApiCallback<ApiResponse<HomeFeedsModel>>() {
          @Override
          public void onSuccess(ApiResponse<HomeFeedsModel> response) {
            callback.onSuccess(response);
          }

          @Override
          public void onFailure(GameApiException e) {
            callback.onFailure(e);
          }

          @Override
          public void onCancel() {
            callback.onCancel();
          }
        });
  }
}
