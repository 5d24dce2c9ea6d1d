/*
 * Turns splash ad events into GameStatsCache reports under the Game/SplashAd page. Ad events carry
 * their code and message as extras, while plain events carry none.
 */
package com.norvarel.game.words.splash;

import com.norvarel.game.common.stats.GameStatsCache;

import java.util.HashMap;
import java.util.Map;

/**
 * The splash ad's events, recorded in the stats cache.
 */
public class SplashStats {

  public static void reportAdEvent(String type, String code, String message) {
    Map<String, String> extra = new HashMap<>();
    extra.put("code", code);
    extra.put("msg", message);
    GameStatsCache.report("Game/SplashAd", "ad_event", type, extra);
  }

  public static void reportEvent(String name, String action) {
    GameStatsCache.report("Game/SplashAd", name, action, null);
  }
}
