package com.norvarel.game.words.main.live_video.api;

import android.content.Context;

import com.norvarel.framework.core.utils.NameValueUtils;
import com.norvarel.game.words.main.live_video.model.LiveVideoModel;
import com.norvarel.game.words.main.live_video.model.VideoListData;
import com.norvarel.game.words.request.ApiCallback;
import com.norvarel.game.words.request.ApiResponse;
import com.norvarel.game.words.request.GameRequest;

/**
 * The short-video calls: the video recommended at start, the feed's pages and likes.
 */
public class LiveVideoApi {

  public static void request(Context context, ApiCallback<ApiResponse<LiveVideoModel>> callback) {
    GameRequest.get(context, "/live_video/recommend", null, LiveVideoModel.class, callback);
  }

  /** Page {@code page} (from 1) of the recommended videos. */
  public static void requestVideoList(Context context, int page, ApiCallback<ApiResponse<VideoListData>> callback) {
    GameRequest.get(context, "/video/list", NameValueUtils.init().append("page", page),
        VideoListData.class, callback);
  }

  /** Likes (or takes back the like of) a video; answers its id, like state and count. */
  public static void like(Context context, String videoId, boolean like, ApiCallback<ApiResponse<LiveVideoModel>> callback) {
    GameRequest.post(context, "/video/like", NameValueUtils.init().append("video_id", videoId)
        .append("like", like ? 1 : 0), LiveVideoModel.class, callback);
  }
}
