package com.brinotia.innotechpush.sdk;

import java.io.Serializable;

/**
 * A message the brinotia push service hands the app's PushMessageReceiver (extra "PushMessage"):
 * the app id it is for, its type (1, 2: notification; others: transmission), id, title and content.
 */
public class PushMessage implements Serializable {

  private final int appId;
  private final int messageType;
  private final String messageId;
  private final String title;
  private final String content;

  public PushMessage(int appId, int messageType, String messageId, String title, String content) {
    this.appId = appId;
    this.messageType = messageType;
    this.messageId = messageId;
    this.title = title;
    this.content = content;
  }

  public int getAppId() {
    return appId;
  }

  public int getMessageType() {
    return messageType;
  }

  public String getMessageId() {
    return messageId;
  }

  public String getTitle() {
    return title;
  }

  public String getContent() {
    return content;
  }
}
