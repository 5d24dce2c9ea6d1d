package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.text.TextUtils;

/**
 * Stand-in for Xiaomi MiPush's MiPushClient: registerPush makes the registration id from the app's
 * package, app id and key; getRegId answers it afterwards. Nothing is fetched.
 */
public class MiPushClient {

  private static String regId;

  public static void registerPush(Context context, String appId, String appKey) {
    regId = TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) ? null
        : "mi:" + appId + ":" + Integer.toHexString((context.getPackageName() + appKey).hashCode());
  }

  public static String getRegId(Context context) {
    return regId;
  }
}
