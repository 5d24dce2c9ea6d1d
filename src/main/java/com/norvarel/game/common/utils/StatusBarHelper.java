package com.norvarel.game.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour and icon mode of an activity's window.
 */
public class StatusBarHelper {

  /**
   * Colours the status bar; {@code alpha} (0-255, null for none) darkens the colour.
   */
  public static void setStatusBarColor(Activity activity, int color, Integer alpha) {
    if (activity == null) {
      return;
    }
    Window window = activity.getWindow();
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.setStatusBarColor(alpha == null || alpha == 0 ? color : darken(color, alpha));
  }

  /**
   * Content drawn under a transparent status bar.
   */
  public static void setTransparent(Activity activity, int color, Integer alpha) {
    if (activity == null) {
      return;
    }
    View decor = activity.getWindow().getDecorView();
    decor.setSystemUiVisibility(decor.getSystemUiVisibility()
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    setStatusBarColor(activity, color == 0 ? Color.TRANSPARENT : color, alpha);
  }

  /**
   * The app's default: white bar with dark icons.
   */
  public static void applyStatusBar(Activity activity) {
    setStatusBarColor(activity, Color.WHITE, null);
    setStatusBarLightMode(activity);
  }

  /**
   * Back to the theme's bar: no transparency, light icons.
   */
  public static void resetStatusBar(Activity activity) {
    if (activity == null) {
      return;
    }
    View decor = activity.getWindow().getDecorView();
    decor.setSystemUiVisibility(decor.getSystemUiVisibility()
        & ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN & ~lightFlag());
  }

  /**
   * Dark status bar icons, for light bars.
   */
  public static void setStatusBarLightMode(Activity activity) {
    if (activity == null) {
      return;
    }
    View decor = activity.getWindow().getDecorView();
    decor.setSystemUiVisibility(decor.getSystemUiVisibility() | lightFlag());
  }

  public static int getStatusBarHeight(Context context) {
    int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
  }

  private static int lightFlag() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0;
  }

  private static int darken(int color, int alpha) {
    float a = 1 - alpha / 255f;
    return Color.rgb((int) (Color.red(color) * a), (int) (Color.green(color) * a), (int) (Color.blue(color) * a));
  }
}
