package com.norvarel.game.words.home.award;

import com.norvarel.game.common.stats.GameStatsCache;

/**
 * Reports of the timed award button.
 */
public class AwardLogger {

  public static void logClick() {
    GameStatsCache.report("Game/home", "time_award", "click", null);
  }
}
