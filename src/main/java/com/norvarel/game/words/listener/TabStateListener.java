package com.norvarel.game.words.listener;

/**
 * A bottom tab's badge and icon, changed by key through TabBadgeManager.
 */
public interface TabStateListener {

  /**
   * type 1: number badge, 2: text badge, other: red dot.
   */
  void setBadge(int type, String text);

  void hideBadge();

  void setSelectedIcon(String iconUrl);

  void clearSelectedIcon();
}
