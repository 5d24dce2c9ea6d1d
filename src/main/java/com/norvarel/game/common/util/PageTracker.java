package com.norvarel.game.common.util;

import com.norvarel.game.common.stats.GameStatsCache;

/**
 * Page views, recorded in the stats cache under the page with the page it was opened from.
 */
public class PageTracker {

  public static void trackPage(String page, String from) {
    GameStatsCache.record(page, "view_page", from);
  }
}
