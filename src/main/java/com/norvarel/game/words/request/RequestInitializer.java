/*
 * Builds the common parameters once from the device id, platform, OS level, app version and
 * channel. It hands them to RequestUtils, which GameRequest reads on every call, so this must run
 * before the first API call.
 */
package com.norvarel.game.words.request;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.norvarel.framework.http.RequestUtils;
import com.norvarel.open.qbase.device.DeviceIdProvider;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sets the parameters every call carries: device id, app version, platform and channel.
 */
public class RequestInitializer {

  public static void init(Context context, String channel) {
    // A LinkedHashMap keeps the parameters in the order they are put.
    Map<String, String> params = new LinkedHashMap<>();
    params.put("device", DeviceIdProvider.getDeviceId(context));
    params.put("platform", "android");
    params.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
    try {
      params.put("version", context.getPackageManager()
          .getPackageInfo(context.getPackageName(), 0).versionName);
    } catch (PackageManager.NameNotFoundException e) {
      // If the package info cannot be read, version is sent as an empty string so the key is still
      // present.
      params.put("version", "");
    }
    params.put("channel", channel);
    RequestUtils.setCommonParams(params);
  }
}
