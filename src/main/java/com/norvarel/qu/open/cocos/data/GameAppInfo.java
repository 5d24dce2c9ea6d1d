package com.norvarel.qu.open.cocos.data;

import com.google.gson.annotations.SerializedName;

/**
 * One game package: its app id, the .cpk download url, version and hash.
 */
public class GameAppInfo {

  @SerializedName("app_id")
  public String appId;
  public String url;
  public String version;
  public String hash;

  public GameAppInfo() {
  }

  @Override
  public String toString() {
    return "GameAppInfo{appId=" + appId + ", url=" + url + ", version=" + version + ", hash=" + hash + "}";
  }
}
