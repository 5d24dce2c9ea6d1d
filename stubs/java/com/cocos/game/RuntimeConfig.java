// Stand-in for the Cocos runtime SDK's RuntimeConfig (closed engine SDK).
package com.cocos.game;

public class RuntimeConfig {
  public String localStoragePath;
}
