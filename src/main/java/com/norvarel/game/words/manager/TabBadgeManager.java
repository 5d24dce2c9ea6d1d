package com.norvarel.game.words.manager;

import com.norvarel.game.words.listener.TabStateListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The bottom tabs by key, so other parts of the app can badge a tab.
 */
public class TabBadgeManager {

  private static final TabBadgeManager INSTANCE = new TabBadgeManager();

  private final Map<String, TabStateListener> tabs = new HashMap<>();

  public static TabBadgeManager getInstance() {
    return INSTANCE;
  }

  public void register(String key, TabStateListener listener) {
    tabs.put(key, listener);
  }

  /**
   * Badges the tab, or clears its badge when {@code text} is empty.
   */
  public void setBadge(String key, int type, String text) {
    TabStateListener tab = tabs.get(key);
    if (tab == null) {
      return;
    }
    if (text == null || text.isEmpty()) {
      tab.hideBadge();
    } else {
      tab.setBadge(type, text);
    }
  }
}
