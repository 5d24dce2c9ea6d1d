package com.vivo.push.model;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vivo push SDK's UPSNotificationMessage, read from the extras of the click the
 * push service hands over ("msg_id", "title", "content", "skip_content", "params" as a Bundle of
 * strings).
 */
public class UPSNotificationMessage {

  private final long msgId;
  private final String title;
  private final String content;
  private final String skipContent;
  private final Map<String, String> params = new HashMap<>();

  public UPSNotificationMessage(Bundle extras) {
    msgId = extras.getLong("msg_id");
    title = extras.getString("title");
    content = extras.getString("content");
    skipContent = extras.getString("skip_content");
    Bundle paramBundle = extras.getBundle("params");
    if (paramBundle != null) {
      for (String key : paramBundle.keySet()) {
        params.put(key, paramBundle.getString(key));
      }
    }
  }

  public long getMsgId() {
    return msgId;
  }

  public String getTitle() {
    return title;
  }

  public String getContent() {
    return content;
  }

  public Map<String, String> getParams() {
    return params;
  }

  public String getSkipContent() {
    return skipContent;
  }

  @Override
  public String toString() {
    return "UPSNotificationMessage{msgId=" + msgId + ", title=" + title + ", content=" + content
        + ", params=" + params + "}";
  }
}
