package com.huawei.hms.aaid;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for Huawei HMS Push's HmsInstanceId: getToken registers this app with the given HMS
 * app id and hands back a token made from the app's package, the app id and the scope. Nothing is
 * fetched.
 */
public class HmsInstanceId {

  private final Context context;

  private HmsInstanceId(Context context) {
    this.context = context.getApplicationContext();
  }

  public static HmsInstanceId getInstance(Context context) {
    return new HmsInstanceId(context);
  }

  public String getToken(String appId, String scope) throws ApiException {
    if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(scope)) {
      throw new ApiException(907135000, "missing app id or scope");
    }
    String seed = context.getPackageName() + ":" + appId + ":" + scope;
    return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
  }
}
