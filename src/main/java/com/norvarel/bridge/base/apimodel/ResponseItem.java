package com.norvarel.bridge.base.apimodel;

/**
 * The answer of a JS API call as the page reads it (both the errcode/payload and the code/data
 * spellings).
 */
public class ResponseItem {

  public int errcode;
  public String errmsg;
  public Object payload;
  public int code;
  public String msg;
  public Object data;
}
