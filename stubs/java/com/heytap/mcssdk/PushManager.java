package com.heytap.mcssdk;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.mcssdk.callback.PushCallback;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the Heytap (OPPO) push SDK's PushManager: register answers the callback with a
 * registration id made from the app's package, key and secret; nothing is fetched.
 */
public class PushManager {

  private static final PushManager INSTANCE = new PushManager();

  public static PushManager getInstance() {
    return INSTANCE;
  }

  public void register(Context context, String appKey, String appSecret, PushCallback callback) {
    if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
      callback.onRegister(-2, null);
      return;
    }
    String seed = context.getPackageName() + ":" + appKey + ":" + appSecret;
    callback.onRegister(0, "OPPO_CN_" + UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8))
        .toString().replace("-", ""));
  }
}
