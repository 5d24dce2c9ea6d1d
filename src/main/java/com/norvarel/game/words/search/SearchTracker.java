package com.norvarel.game.words.search;

import com.norvarel.game.common.util.PageTracker;

import java.util.Map;

/**
 * The search page's events, reported under its route.
 */
public class SearchTracker {

  public static void track(String event, String action, Map<String, String> params) {
    PageTracker.reportEvent("/Game/SearchActivity", event, action, params);
  }
}
