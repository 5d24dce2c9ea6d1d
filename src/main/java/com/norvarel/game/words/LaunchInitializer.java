package com.norvarel.game.words;

import android.app.Activity;

/**
 * What the launch screen starts: the start-up loaders, so the game start info is on its way while
 * the user signs in.
 */
public class LaunchInitializer {

  public static void init(Activity activity) {
    GameApplication.getInstance().getCompositePreloader().start();
  }
}
