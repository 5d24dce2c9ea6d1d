package com.norvarel.framework.core.utils;

import android.app.Activity;

public class ActivityStateUtils {

  /**
   * True while the activity is neither finishing nor destroyed.
   */
  public static boolean isActive(Activity activity) {
    return activity != null && !activity.isFinishing() && !activity.isDestroyed();
  }
}
