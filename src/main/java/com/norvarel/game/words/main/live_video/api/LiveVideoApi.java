package com.norvarel.game.words.main.live_video.api;

import android.content.Context;

import com.norvarel.game.words.main.live_video.model.LiveVideoModel;
import com.norvarel.game.words.request.ApiCallback;
import com.norvarel.game.words.request.ApiResponse2;
import com.norvarel.game.words.request.GameRequest;

/**
 * The video recommended at start.
 */
public class LiveVideoApi {

  public static void request(Context context, ApiCallback<ApiResponse2<LiveVideoModel>> callback) {
    GameRequest.get(context, "/live_video/recommend", null, LiveVideoModel.class, callback);
  }
}
