package com.heytap.mcssdk.mode;

import android.os.Bundle;

/**
 * Stand-in for the Heytap (OPPO) push SDK's CommandMessage: a command message (its command and
 * content), read from the extras the push service was started with.
 */
public class CommandMessage {

  private final String messageId;
  private final String title;
  private final String content;

  public CommandMessage(Bundle extras) {
    messageId = extras.getString("messageID");
    title = extras.getString("title");
    content = extras.getString("content");
  }

  @Override
  public String toString() {
    return "CommandMessage{messageID=" + messageId + ", title=" + title + ", content=" + content + "}";
  }
}
