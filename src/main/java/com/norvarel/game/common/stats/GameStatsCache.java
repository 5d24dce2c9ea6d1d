package com.norvarel.game.common.stats;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.framework.core.utils.NameValueUtils;
import com.norvarel.game.words.request.GameRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's stats: times of what was recorded (keyed "page/event/action", or a caller's own key
 * in getTimes()), and reports waiting to be sent to the server by flush().
 */
public class GameStatsCache {

  private static final Map<String, Long> TIMES = new HashMap<>();
  private static final List<Map<String, Object>> PENDING = new ArrayList<>();

  public static synchronized void init() {
    TIMES.clear();
  }

  public static synchronized void record(String page, String event, String action) {
    TIMES.put(page + "/" + event + "/" + action, System.currentTimeMillis());
  }

  /**
   * The live map of recorded times; callers may put their own marks in it.
   */
  public static synchronized Map<String, Long> getTimes() {
    return TIMES;
  }

  public static void reportDuration(String page, String event, String action, long duration) {
    reportDurationWithUrl(page, event, action, duration, null);
  }

  public static void reportDurationWithUrl(String page, String event, String action, long duration, String url) {
    Map<String, Object> extra = new HashMap<>();
    extra.put("duration", duration);
    if (url != null) {
      extra.put("url", url);
    }
    report(page, event, action, extra);
  }

  public static synchronized void report(String page, String event, String action, Map<String, ?> extra) {
    Map<String, Object> entry = new LinkedHashMap<>();
    entry.put("page", page);
    entry.put("event", event);
    entry.put("action", action);
    if (extra != null) {
      entry.putAll(extra);
    }
    PENDING.add(entry);
  }

  /**
   * Sends the waiting reports to the server.
   */
  public static void flush() {
    List<Map<String, Object>> sending;
    synchronized (GameStatsCache.class) {
      if (PENDING.isEmpty()) {
        return;
      }
      sending = new ArrayList<>(PENDING);
      PENDING.clear();
    }
    GameRequest.post(App.get(), "/report/stats", NameValueUtils.init().append("events", JSONUtils.toJSON(sending)),
        Object.class, null);
  }
}
