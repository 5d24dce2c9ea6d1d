package com.vivo.push.e;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vivo push SDK's UPSNotificationMessage under the obfuscated names its callers
 * use: f() getMsgId, q() getTitle, i() getContent, t() getParams, o() getSkipContent. Read from the
 * extras of the click the push service hands over ("msg_id", "title", "content", "skip_content",
 * "params" as a Bundle of strings).
 */
public class b {

  private final long msgId;
  private final String title;
  private final String content;
  private final String skipContent;
  private final Map<String, String> params = new HashMap<>();

  public b(Bundle extras) {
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

  public long f() {
    return msgId;
  }

  public String q() {
    return title;
  }

  public String i() {
    return content;
  }

  public Map<String, String> t() {
    return params;
  }

  public String o() {
    return skipContent;
  }

  @Override
  public String toString() {
    return "UPSNotificationMessage{msgId=" + msgId + ", title=" + title + ", content=" + content
        + ", params=" + params + "}";
  }
}
