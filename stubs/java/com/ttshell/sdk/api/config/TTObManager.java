package com.ttshell.sdk.api.config;

import android.app.Activity;
import android.content.Context;

import com.ttshell.sdk.api.TTObNative;

/**
 * Stand-in for the ad SDK's manager.
 */
public class TTObManager {

  public TTObNative createObNative(Context context) {
    return new TTObNative(context);
  }

  /**
   * The stand-in needs no permission.
   */
  public void requestPermissionIfNecessary(Activity activity) {
  }
}
