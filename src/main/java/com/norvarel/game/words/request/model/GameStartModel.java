package com.norvarel.game.words.request.model;

import java.util.Map;

/**
 * The game start info the server sends at launch.
 */
public class GameStartModel {

  /**
   * Remote switches by name, 1 on and 0 off.
   */
  public Map<String, Integer> switches;
}
