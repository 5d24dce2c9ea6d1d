package com.norvarel.qu.open.cocos.interfaces;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Where a game runs: its activity, context and the view holding the game.
 */
public interface ICocosContext {

  Activity getActivity();

  Context getContext();

  View getView();
}
