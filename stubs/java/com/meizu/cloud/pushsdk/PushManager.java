package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.text.TextUtils;

/**
 * Stand-in for Meizu push's PushManager: register(Context, appId, appKey) makes a push id from the
 * app's package, app id and key; getPushId answers it afterwards. Nothing is fetched.
 */
public class PushManager {

  private static String pushId;

  public static void register(Context context, String appId, String appKey) {
    pushId = TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) ? null
        : "mz:" + appId + ":" + Integer.toHexString((context.getPackageName() + appKey).hashCode());
  }

  public static String getPushId(Context context) {
    return pushId;
  }
}
