package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Stand-in for Xiaomi MiPush's MiPushMessage under the obfuscated names its callers use:
 * h() is getTitle, g() getDescription. MiPush puts it in a notification click's extras as
 * "key_message".
 */
public class i implements Serializable {

  private final String title;
  private final String description;

  public i(String title, String description) {
    this.title = title;
    this.description = description;
  }

  public String h() {
    return title;
  }

  public String g() {
    return description;
  }
}
