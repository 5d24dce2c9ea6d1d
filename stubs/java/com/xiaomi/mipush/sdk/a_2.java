package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.text.TextUtils;

/**
 * Stand-in for Xiaomi MiPush's MiPushClient under the obfuscated name its callers use:
 * a(Context, appId, appKey) is registerPush. The registration id is made from the app's package,
 * app id and key; getRegId answers it afterwards. Nothing is fetched.
 */
public class a_2 {

  private static String regId;

  public static void a(Context context, String appId, String appKey) {
    regId = TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) ? null
        : "mi:" + appId + ":" + Integer.toHexString((context.getPackageName() + appKey).hashCode());
  }

  public static String getRegId(Context context) {
    return regId;
  }
}
