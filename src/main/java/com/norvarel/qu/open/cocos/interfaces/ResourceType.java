package com.norvarel.qu.open.cocos.interfaces;

/**
 * What a launch step works on: the runtime core or the game package.
 */
public enum ResourceType {
  COCOS_CORE,
  GAME_PACKAGE
}
