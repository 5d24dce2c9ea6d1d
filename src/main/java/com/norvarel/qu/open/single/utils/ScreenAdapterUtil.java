package com.norvarel.qu.open.single.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

/**
 * Screen shapes the game pages adapt to.
 */
public class ScreenAdapterUtil {

  /**
   * Whether the screen has a notch (display cutout) at the window.
   */
  public static boolean hasNotchScreen(Activity activity) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
      return false;
    }
    View decor = activity.getWindow().getDecorView();
    WindowInsets insets = decor.getRootWindowInsets();
    return insets != null && insets.getDisplayCutout() != null;
  }
}
