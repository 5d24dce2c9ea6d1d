package com.heytap.mcssdk.d;

import android.os.Bundle;

/**
 * Stand-in for the Heytap (OPPO) push SDK's SptDataMessage (obfuscated name d.e): a data (transparent) message, read from
 * the extras the push service was started with.
 */
public class e {

  private final String messageId;
  private final String title;
  private final String content;

  public e(Bundle extras) {
    messageId = extras.getString("messageID");
    title = extras.getString("title");
    content = extras.getString("content");
  }

  @Override
  public String toString() {
    return "SptDataMessage{messageID=" + messageId + ", title=" + title + ", content=" + content + "}";
  }
}
