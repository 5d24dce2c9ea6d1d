package com.norvarel.game.words.ui;

import android.content.Intent;
import android.view.KeyEvent;

/**
 * What the main screen hands on to its tab fragments.
 */
public interface VisibilityAware {

  /**
   * The main screen got a new intent while this tab exists.
   */
  default void onNewIntent(Intent intent) {
  }

  /**
   * A key the main screen got while this tab is shown; true when the tab used it.
   */
  default boolean onKeyDown(int keyCode, KeyEvent event) {
    return false;
  }

  /**
   * The tab was shown to or hidden from the user by the tab bar.
   */
  default void onUserVisibilityChanged(boolean visible) {
  }
}
