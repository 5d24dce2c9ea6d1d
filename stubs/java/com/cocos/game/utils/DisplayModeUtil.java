// Stand-in for the Cocos runtime SDK's DisplayModeUtil (closed engine SDK): the game's full-screen
// display mode.
package com.cocos.game.utils;

import android.app.Activity;
import android.view.WindowManager;

public class DisplayModeUtil {
  public static boolean enabled;
  public static boolean lastState;

  public static void apply(Activity activity, boolean fullScreen) {
    if (fullScreen) {
      activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    } else {
      activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
  }
}
