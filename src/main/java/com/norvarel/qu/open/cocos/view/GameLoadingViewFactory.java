package com.norvarel.qu.open.cocos.view;

import android.app.Activity;

import com.norvarel.qu.open.cocos.interfaces.IGameLoadingView;

/**
 * Builds the loading view of a game launch.
 */
public class GameLoadingViewFactory {

  private final Activity activity;

  public GameLoadingViewFactory(Activity activity) {
    this.activity = activity;
  }

  public IGameLoadingView build() {
    return new GameLoadingView(activity);
  }
}
