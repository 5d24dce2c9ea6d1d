package com.igexin.assist.util;

import android.content.Context;

/**
 * Stand-in for Getui's assist AssistUtils: startGetuiService wakes the Getui SDK's service, which
 * is not in this build, so there is nothing to start.
 */
public class AssistUtils {

  public static void startGetuiService(Context context) {
  }
}
