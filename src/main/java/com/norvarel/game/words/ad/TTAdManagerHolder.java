package com.norvarel.game.words.ad;

import android.content.Context;

import com.ttshell.sdk.api.config.TTObSdk;
import com.ttshell.sdk.api.config.TTObManager;

/**
 * The ad SDK, set up once at start.
 */
public class TTAdManagerHolder {

  private static boolean initialized;

  public static synchronized void init(Context context) {
    if (!initialized) {
      TTObSdk.init(context.getApplicationContext());
      initialized = true;
    }
  }

  public static boolean isInitialized() {
    return initialized;
  }

  /**
   * The SDK's manager; null before init.
   */
  public static TTObManager get() {
    return initialized ? TTObSdk.getObManager() : null;
  }
}
