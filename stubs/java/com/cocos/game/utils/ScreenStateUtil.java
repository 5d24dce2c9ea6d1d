// Stand-in for the Cocos runtime SDK's ScreenStateUtil (closed engine SDK): keeps the screen on
// while a game asks for it.
package com.cocos.game.utils;

import android.app.Activity;
import android.view.WindowManager;

public class ScreenStateUtil {
  public static boolean enabled;

  public static void apply(Activity activity) {
    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  public static void restore(Activity activity, boolean keep) {
    if (!keep) {
      activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }
}
