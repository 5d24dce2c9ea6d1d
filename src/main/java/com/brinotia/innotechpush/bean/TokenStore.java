/*
 * Holds, in one shared instance, the vendor and token that the registration callbacks set.
 * PushStorage reads both back, and the accessors share the instance lock.
 */
package com.brinotia.innotechpush.bean;

/**
 * The vendor token this device registered: which vendor and its token.
 */
public class TokenStore {

  private static final TokenStore INSTANCE = new TokenStore();

  private String company;
  private String token;

  public static TokenStore getInstance() {
    return INSTANCE;
  }

  public synchronized String getCompany() {
    return company;
  }

  public synchronized void setCompany(String company) {
    this.company = company;
  }

  public synchronized String getToken() {
    return token;
  }

  public synchronized void setToken(String token) {
    this.token = token;
  }
}
