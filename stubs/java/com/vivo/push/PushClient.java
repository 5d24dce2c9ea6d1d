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
 * Stand-in for the vivo push SDK's PushClient. a() and b() keep the obfuscated names its callers
 * use: they are initialize and checkManifest, but which is which can't be told from the call site
 * (here a() is initialize, b() checkManifest).
 * Turning push on answers the listener and hands the app's receiver (action
 * com.vivo.pushclient.action.RECEIVE) a registration id made from the package and the manifest's
 * com.vivo.push.app_id / api_key. Nothing is fetched.
 */
public class PushClient {

  public static final String ACTION_RECEIVE = "com.vivo.pushclient.action.RECEIVE";

  private static PushClient instance;

  private final Context context;
  private boolean initialized;
  private String regId;

  private PushClient(Context context) {
    this.context = context.getApplicationContext();
  }

  public static synchronized PushClient getInstance(Context context) {
    if (instance == null || instance.context != context.getApplicationContext()) {
      instance = new PushClient(context);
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

  public void turnOnPush(IPushActionListener listener) {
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
