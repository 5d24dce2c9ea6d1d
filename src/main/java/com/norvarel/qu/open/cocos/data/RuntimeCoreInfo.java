package com.norvarel.qu.open.cocos.data;

/**
 * The runtime core a game needs: version, its description, the package sign (hash) and the
 * secret key handed to the game at run.
 */
public class RuntimeCoreInfo {

  public String version;
  public String desc;
  public String sign;
  public String key;

  public RuntimeCoreInfo() {
  }
}
