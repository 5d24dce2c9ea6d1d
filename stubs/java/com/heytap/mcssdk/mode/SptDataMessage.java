package com.heytap.mcssdk.mode;

import android.os.Bundle;

/**
 * Stand-in for the Heytap (OPPO) push SDK's SptDataMessage: a data (transparent) message, read from
 * the extras the push service was started with.
 */
public class SptDataMessage {

  private final String messageId;
  private final String title;
  private final String content;

  public SptDataMessage(Bundle extras) {
    messageId = extras.getString("messageID");
    title = extras.getString("title");
    content = extras.getString("content");
  }

  @Override
  public String toString() {
    return "SptDataMessage{messageID=" + messageId + ", title=" + title + ", content=" + content + "}";
  }
}
