package com.ss.android.common.applog;

import android.content.Context;

/**
 * Stand-in for the AppLog analytics SDK under the name its callers use: it keeps the user id and
 * whether a page is in front, and sends nothing.
 */
public class b {

  private static String userUniqueId;
  private static Context resumed;

  public static void a(String userId) {
    userUniqueId = userId;
  }

  public static void a(Context context) {
    resumed = context;
  }

  public static void b(Context context) {
    if (resumed == context) {
      resumed = null;
    }
  }
}
