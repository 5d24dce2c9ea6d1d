// Stand-in for the Cocos engine's Cocos2dxAudioFocusManager (closed engine SDK; register and
// unregister under cocos2d-x's names, the listener type under its obfuscated name): listeners told
// when game audio must pause for another app's audio focus.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxAudioFocusManager {

  public interface a_2 {
    void a(boolean shouldPause);
  }

  private static final List<a_2> LISTENERS = new ArrayList<>();

  public static void registerAudioFocusListener(a_2 listener) {
    LISTENERS.add(listener);
  }

  public static void unregisterAudioFocusListener(a_2 listener) {
    LISTENERS.remove(listener);
  }

  /** Audio focus changed: lost (pause) or regained. */
  public static void onAudioFocusChange(boolean lost) {
    for (a_2 listener : new ArrayList<>(LISTENERS)) {
      listener.a(lost);
    }
  }
}
