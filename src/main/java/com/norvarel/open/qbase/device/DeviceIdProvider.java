/*
 * Gives the install a random UUID, created on first use and stored under device_id. The same id
 * comes back until the app's preferences are cleared.
 */
package com.norvarel.open.qbase.device;

import android.content.Context;
import android.text.TextUtils;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.utils.PreferenceUtil;

import java.util.UUID;

/**
 * This install's device id: made once and kept in the preferences.
 */
public class DeviceIdProvider {

  private static final String KEY_DEVICE_ID = "device_id";

  public interface Listener {
    void onResult(String deviceId, int state, String message);
  }

  /**
   * Synchronized so that two first calls in one process cannot each generate and store a different
   * UUID.
   */
  public static synchronized String getDeviceId(Context context) {
    String id = PreferenceUtil.getString(context, KEY_DEVICE_ID, "");
    if (TextUtils.isEmpty(id)) {
      id = UUID.randomUUID().toString();
      PreferenceUtil.putString(context, KEY_DEVICE_ID, id);
    }
    return id;
  }

  public static void request(Listener listener) {
    // Answers synchronously on the caller's thread, always with state 0 and an empty message.
    listener.onResult(getDeviceId(App.get()), 0, "");
  }
}
