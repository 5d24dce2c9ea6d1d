package com.ss.android.common.applog;

import android.content.Context;

/**
 * Stand-in for the AppLog analytics SDK: it keeps the user id and whether a page is in front, and
 * sends nothing.
 */
public class AppLog {

  private static String userUniqueId;
  private static Context resumed;

  public static void setUserUniqueID(String userId) {
    userUniqueId = userId;
  }

  public static void onResume(Context context) {
    resumed = context;
  }

  public static void onPause(Context context) {
    if (resumed == context) {
      resumed = null;
    }
  }
}
