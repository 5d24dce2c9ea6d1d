package com.norvarel.game.words.request;

import android.content.Context;

import com.norvarel.framework.core.utils.NameValueUtils;
import com.norvarel.game.words.request.model.HotData;
import com.norvarel.game.words.request.model.SearchResult;

/**
 * The search calls: the hot list (hot games, hot words, recommendations) and a keyword search.
 */
public class RequestManager {

  public static void search(Context context, String keyword, ApiCallback<ApiResponse<SearchResult>> callback) {
    GameRequest.get(context, "/search/games", NameValueUtils.init().append("keyword", keyword),
        SearchResult.class, callback);
  }

  public static void fetchHot(Context context, ApiCallback<ApiResponse<HotData>> callback) {
    GameRequest.get(context, "/search/hot", null, HotData.class, callback);
  }
}
