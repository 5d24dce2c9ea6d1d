package com.brinotia.innotechpush;

import android.content.Context;

/**
 * The push module's entry: the user the device receives pushes for, and the notification icon.
 */
public class BrinotiaPushManager {

  public static int notificationIcon;

  private static final BrinotiaPushManager INSTANCE = new BrinotiaPushManager();

  private String alias;

  public static BrinotiaPushManager getInstance() {
    return INSTANCE;
  }

  public void init(Context context, String alias) {
    this.alias = alias;
  }

  public String getAlias() {
    return alias;
  }
}
