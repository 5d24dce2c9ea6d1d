package com.norvarel.game.words.main;

/**
 * What tab fragments may ask of the screen hosting the bottom tabs.
 */
public interface TabsHost {

  void setTabsVisibility(boolean visibility);

  boolean getTabsVisibility();

  void switchTabByFlag(String tab);
}
