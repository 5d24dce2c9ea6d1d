package com.heytap.mcssdk.d;

import android.os.Bundle;

/**
 * Stand-in for the Heytap (OPPO) push SDK's AppMessage (obfuscated name d.a_2): an app (notification) message, read from
 * the extras the push service was started with.
 */
public class a_2 {

  private final String messageId;
  private final String title;
  private final String content;

  public a_2(Bundle extras) {
    messageId = extras.getString("messageID");
    title = extras.getString("title");
    content = extras.getString("content");
  }

  @Override
  public String toString() {
    return "AppMessage{messageID=" + messageId + ", title=" + title + ", content=" + content + "}";
  }
}
