package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Stand-in for Xiaomi MiPush's MiPushMessage: MiPush puts it in a notification click's extras as
 * "key_message".
 */
public class MiPushMessage implements Serializable {

  private final String title;
  private final String description;

  public MiPushMessage(String title, String description) {
    this.title = title;
    this.description = description;
  }

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }
}
