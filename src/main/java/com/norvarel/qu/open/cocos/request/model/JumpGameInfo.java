package com.norvarel.qu.open.cocos.request.model;

/**
 * The H5 address a game was opened from; its query becomes the game's launch options.
 */
public class JumpGameInfo {

  private String url;

  public String getUrl() {
    return url;
  }
}
