package com.norvarel.game.words.startup;

import android.app.Activity;

import com.norvarel.game.common.stats.GameStatsCache;

/**
 * The start-up steps after the upgrade check: the start-up stats go out.
 */
public class StartupHelper {

  public static void onUpgradeChecked(Activity activity) {
    GameStatsCache.report("Game/MainActivity", "startup", "upgrade_checked", null);
    GameStatsCache.flush();
  }
}
