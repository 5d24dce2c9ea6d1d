package com.norvarel.qu.open.cocos.interfaces;

import android.view.View;

import com.norvarel.qu.open.cocos.data.GameAppInfo;

/**
 * The view shown while a game launches: tip text, download progress, and an error with retry.
 */
public interface IGameLoadingView {

  View getView();

  void setTipText(String tip);

  void setGameInfo(GameAppInfo info);

  void updateProgress(long current, long total);

  void showError(String message, Runnable retry);
}
