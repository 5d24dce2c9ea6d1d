package com.brinotia.innotechpush.bean;

/**
 * A push message as the module hands it to the app: id, title, description, content and the
 * vendor's custom parameters (JSON).
 */
public class BrinotiaMessage {

  private String messageId;
  private String title;
  private String description;
  private String content;
  private String custom;

  public String getMessageId() {
    return messageId;
  }

  public void setMessageId(String messageId) {
    this.messageId = messageId;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public String getCustom() {
    return custom;
  }

  public void setCustom(String custom) {
    this.custom = custom;
  }
}
