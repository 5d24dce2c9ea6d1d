package com.ttshell.sdk.api.config;

import android.content.Context;

/**
 * Stand-in for the ad SDK's entry: no ad network; its ads are plain placeholders.
 */
public class TTObSdk {

  private static TTObManager manager;

  public static void init(Context context) {
    manager = new TTObManager();
  }

  public static TTObManager getObManager() {
    return manager;
  }
}
