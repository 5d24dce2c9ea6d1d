package com.norvarel.framework.core.utils;

import android.content.Context;
import android.content.res.Resources;

public class ScreenUtil {

  /**
   * Pixels for dp at the display's density.
   */
  public static int dpToPx(float dp) {
    return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
  }

  public static int dpToPx(Context context, float dp) {
    return Math.round(dp * context.getResources().getDisplayMetrics().density);
  }

  /**
   * Pixels for sp at the display's font scale.
   */
  public static int sp2px(float sp) {
    return Math.round(sp * Resources.getSystem().getDisplayMetrics().scaledDensity);
  }

  public static int getScreenWidth(Context context) {
    return context.getResources().getDisplayMetrics().widthPixels;
  }
}
