package com.norvarel.game.words.request;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer envelope: code 0 is success.
 */
public class ApiResponse<T> {

  public int code;

  @SerializedName(value = "msg", alternate = {"message"})
  public String msg;

  @SerializedName("request_id")
  public String requestId;

  public T data;
}
