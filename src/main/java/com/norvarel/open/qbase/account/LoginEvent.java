package com.norvarel.open.qbase.account;

/**
 * Posted on the EventBus when the user signs in (1) or out (2).
 */
public class LoginEvent {

  public static final int LOGIN = 1;
  public static final int LOGOUT = 2;

  public final int type;

  public LoginEvent(int type) {
    this.type = type;
  }
}
