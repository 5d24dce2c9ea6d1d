package com.igexin.assist.action;

import com.igexin.assist.MessageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Getui's assist MessageManger: keeps the messages handed to it (vendor tokens) for
 * the Getui SDK, which is not in this build; getMessages lists them.
 */
public class MessageManger {

  private static final MessageManger INSTANCE = new MessageManger();

  private final List<MessageBean> messages = new ArrayList<>();

  public static MessageManger getInstance() {
    return INSTANCE;
  }

  public synchronized void addMessage(MessageBean bean) {
    messages.add(bean);
  }

  public synchronized List<MessageBean> getMessages() {
    return new ArrayList<>(messages);
  }
}
