package com.heytap.mcssdk;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.mcssdk.callback.PushCallback;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the Heytap (OPPO) push SDK's PushManager under the obfuscated names its callers use:
 * a() is getInstance(), a(Context, appKey, appSecret, callback) is register. Registering answers
 * the callback with a registration id made from the app's package, key and secret; nothing is
 * fetched.
 */
public class a_2 {

  private static final a_2 INSTANCE = new a_2();

  public static a_2 a() {
    return INSTANCE;
  }

  public void a(Context context, String appKey, String appSecret, PushCallback callback) {
    if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
      callback.onRegister(-2, null);
      return;
    }
    String seed = context.getPackageName() + ":" + appKey + ":" + appSecret;
    callback.onRegister(0, "OPPO_CN_" + UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8))
        .toString().replace("-", ""));
  }
}
