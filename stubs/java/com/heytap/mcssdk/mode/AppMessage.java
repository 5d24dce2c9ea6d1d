package com.heytap.mcssdk.mode;

import android.os.Bundle;

/**
 * Stand-in for the Heytap (OPPO) push SDK's AppMessage: an app (notification) message, read from
 * the extras the push service was started with.
 */
public class AppMessage {

  private final String messageId;
  private final String title;
  private final String content;

  public AppMessage(Bundle extras) {
    messageId = extras.getString("messageID");
    title = extras.getString("title");
    content = extras.getString("content");
  }

  @Override
  public String toString() {
    return "AppMessage{messageID=" + messageId + ", title=" + title + ", content=" + content + "}";
  }
}
