package com.norvarel.game.words.constant;

public class PreferenceKeys {

  /**
   * Set once a restoreLogin has succeeded on this device.
   */
  public static final String HAS_LOGIN = "has_login";
}
