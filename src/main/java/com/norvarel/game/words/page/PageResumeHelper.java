package com.norvarel.game.words.page;

import android.app.Activity;

import com.norvarel.game.common.stats.GameStatsCache;

/**
 * Marks when a page came to the front, in the stats cache's times under "resume/" + its class.
 */
public class PageResumeHelper {

  public static void onResume(Activity activity) {
    GameStatsCache.getTimes().put("resume/" + activity.getClass().getName(), System.currentTimeMillis());
  }
}
