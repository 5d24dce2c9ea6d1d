package com.norvarel.game.words;

import com.norvarel.game.words.request.model.GameStartModel;

import java.util.HashMap;
import java.util.Map;

/**
 * The remote switches from the game start info; a switch the server did not send is off.
 */
public class RemoteConfig {

  private static final RemoteConfig INSTANCE = new RemoteConfig();

  private final Map<String, Integer> switches = new HashMap<>();

  public static RemoteConfig getInstance() {
    return INSTANCE;
  }

  public synchronized void update(GameStartModel model) {
    switches.clear();
    if (model != null && model.switches != null) {
      switches.putAll(model.switches);
    }
  }

  public synchronized boolean isEnabled(String key) {
    Integer value = switches.get(key);
    return value != null && value == 1;
  }
}
