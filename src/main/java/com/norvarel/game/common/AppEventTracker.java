package com.norvarel.game.common;

import com.norvarel.game.common.stats.GameStatsCache;

/**
 * App-level events such as START_APP, recorded in the stats cache.
 */
public class AppEventTracker {

  public static void onEvent(String event) {
    GameStatsCache.record("app", event, "event");
  }
}
