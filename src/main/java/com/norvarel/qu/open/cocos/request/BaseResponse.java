package com.norvarel.qu.open.cocos.request;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer: code 0 is success, data holds the result.
 */
public class BaseResponse<T> {

  public int code;
  @SerializedName("show_err")
  public int showErr;
  public String msg;
  public T data;
}
