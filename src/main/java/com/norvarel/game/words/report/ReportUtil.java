package com.norvarel.game.words.report;

import com.norvarel.game.common.stats.GameStatsCache;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows and clicks of the home games: the source code of the place, the section's key and name,
 * the position in it and the game.
 */
public class ReportUtil {

  public static void reportClick(String source, String key, String name, String position, String appId) {
    report("click", source, key, name, position, appId);
  }

  public static void reportShow(String source, String key, String name, String position, String appId) {
    report("show", source, key, name, position, appId);
  }

  private static void report(String event, String source, String key, String name, String position, String appId) {
    Map<String, String> extra = new HashMap<>();
    extra.put("source", source);
    extra.put("name", name);
    extra.put("position", position);
    extra.put("app_id", appId);
    GameStatsCache.report("Game/home", event, key, extra);
  }
}
