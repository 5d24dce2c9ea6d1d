package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.push.util.VivoPushException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the vivo push SDK's PushClient under the obfuscated names its callers use:
 * a(Context) is getInstance, a() initialize, b() checkManifest, a(IPushActionListener) turnOnPush.
 * Turning push on answers the listener and hands the app's receiver (action
 * com.vivo.pushclient.action.RECEIVE) a registration id made from the package and the manifest's
 * com.vivo.push.app_id / api_key. Nothing is fetched.
 */
public class c_2 {

  public static final String ACTION_RECEIVE = "com.vivo.pushclient.action.RECEIVE";

  private static c_2 instance;

  private final Context context;
  private boolean initialized;
  private String regId;

  private c_2(Context context) {
    this.context = context.getApplicationContext();
  }

  public static synchronized c_2 a(Context context) {
    if (instance == null || instance.context != context.getApplicationContext()) {
      instance = new c_2(context);
    }
    return instance;
  }

  /**
   * initialize
   */
  public void a() throws VivoPushException {
    b();
    initialized = true;
  }

  /**
   * checkManifest: the app id and api key meta-data must be there.
   */
  public void b() throws VivoPushException {
    if (TextUtils.isEmpty(metaData("com.vivo.push.app_id")) || TextUtils.isEmpty(metaData("com.vivo.push.api_key"))) {
      throw new VivoPushException("com.vivo.push.app_id / api_key missing in the manifest");
    }
  }

  /**
   * turnOnPush
   */
  public void a(IPushActionListener listener) {
    if (!initialized) {
      listener.onStateChanged(101);
      return;
    }
    String seed = context.getPackageName() + ":" + metaData("com.vivo.push.app_id") + ":"
        + metaData("com.vivo.push.api_key");
    regId = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    listener.onStateChanged(0);
    context.sendBroadcast(new Intent(ACTION_RECEIVE).setPackage(context.getPackageName())
        .putExtra("method", "onReceiveRegId").putExtra("client_token", regId));
  }

  public String getRegId() {
    return regId;
  }

  private String metaData(String key) {
    try {
      ApplicationInfo info = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      Bundle data = info.metaData;
      Object value = data != null ? data.get(key) : null;
      return value != null ? String.valueOf(value) : null;
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
  }
}
