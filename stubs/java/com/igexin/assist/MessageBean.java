package com.igexin.assist;

import android.content.Context;

/**
 * Stand-in for Getui's assist MessageBean: one message for the Getui SDK (its type, e.g. "token",
 * and its data).
 */
public class MessageBean {

  private final String messageType;
  private final String stringData;

  public MessageBean(Context context, String messageType, String stringData) {
    this.messageType = messageType;
    this.stringData = stringData;
  }

  public String getMessageType() {
    return messageType;
  }

  public String getStringData() {
    return stringData;
  }
}
