package com.norvarel.qu.open.cocos.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A native-to-game message: toString() is the JSON literal given to
 * window._handleMessageFromNative.
 */
public class CallInfo {

  private final String handlerName;
  private final int callId;
  private final Object[] args;

  public CallInfo(String handlerName, int callId, Object[] args) {
    this.handlerName = handlerName;
    this.callId = callId;
    this.args = args == null ? new Object[0] : args;
  }

  @Override
  public String toString() {
    JSONObject json = new JSONObject();
    try {
      json.put("method", handlerName);
      json.put("callbackId", callId);
      json.put("data", new JSONArray(args).toString());
    } catch (JSONException e) {
      // keys are plain strings; nothing to report
    }
    return json.toString();
  }
}
