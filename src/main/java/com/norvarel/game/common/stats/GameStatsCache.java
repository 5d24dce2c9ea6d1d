package com.norvarel.game.common.stats;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the time of each page/event/action the app records, keyed "page/event/action", so a later
 * report can measure durations from it.
 */
public class GameStatsCache {

  private static final Map<String, Long> TIMES = new LinkedHashMap<>();

  public static synchronized void init() {
    TIMES.clear();
  }

  public static synchronized void record(String page, String event, String action) {
    TIMES.put(page + "/" + event + "/" + action, System.currentTimeMillis());
  }

  public static synchronized Map<String, Long> getTimes() {
    return new HashMap<>(TIMES);
  }
}
