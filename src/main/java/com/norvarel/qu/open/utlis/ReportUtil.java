package com.norvarel.qu.open.utlis;

import android.content.Context;

import com.norvarel.game.common.stats.GameStatsCache;

import java.util.HashMap;
import java.util.Map;

/**
 * Time reports of the web pages.
 */
public class ReportUtil {

  /**
   * A web page's time: {@code id} 100017 for a visible stretch, 100018 for the page's life.
   */
  public static void reportTimeForWeb(Context context, String webKey, int id, long millis, String title,
                                      String url, String sessionId) {
    Map<String, Object> extra = new HashMap<>();
    extra.put("id", id);
    extra.put("duration", millis);
    extra.put("title", title);
    extra.put("url", url);
    extra.put("session_id", sessionId);
    GameStatsCache.report("web", webKey, String.valueOf(id), extra);
  }
}
