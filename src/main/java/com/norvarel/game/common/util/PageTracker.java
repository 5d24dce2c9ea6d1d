package com.norvarel.game.common.util;

import com.norvarel.game.common.stats.GameStatsCache;

import java.util.Map;

/**
 * Page views and page events, recorded in the stats cache.
 */
public class PageTracker {

  /**
   * A page view, with the page it was opened from.
   */
  public static void trackPage(String page, String from) {
    GameStatsCache.record(page, "view_page", from);
  }

  public static void onPageShow(String page, String url) {
    GameStatsCache.record(page, "page_show", url);
  }

  public static void onPageHide(String page, String url) {
    GameStatsCache.record(page, "page_hide", url);
  }

  public static void reportEvent(String page, String event, String action, Map<String, ?> extra) {
    GameStatsCache.report(page, event, action, extra);
  }
}
