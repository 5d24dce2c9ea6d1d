package com.norvarel.open.biz.login.repository;

/**
 * Stand-in of the sign-in SDK: the user's profile answer.
 */
public class LoginResult<T> {

  public T data;
}
