package com.norvarel.open.biz.login.repository;

/**
 * Stand-in of the sign-in SDK: a sign-in answer, code 0 on success.
 */
public class ApiResult<T> {

  public int code;
  public String msg;
  public T data;
}
