/*
 * Inflates one layout once and keeps its parts in final fields; each later call only changes text,
 * progress and visibility on them. The error text and retry button are shown together and hidden
 * together on click, before the retry action runs.
 */
package com.norvarel.qu.open.cocos.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvarel.game.words.R;
import com.norvarel.qu.open.cocos.data.GameAppInfo;
import com.norvarel.qu.open.cocos.interfaces.IGameLoadingView;

/**
 * Tip text and download progress while a game launches; on error the message and a retry button.
 */
class GameLoadingView implements IGameLoadingView {

  private final View root;
  private final TextView tip;
  private final TextView game;
  private final ProgressBar progress;
  private final TextView error;
  private final Button retry;

  GameLoadingView(Context context) {
    // With a null parent, the root's layout params are not applied; the caller places getView() in
    // a container.
    root = LayoutInflater.from(context).inflate(R.layout.cocos_game_loading, null);
    tip = root.findViewById(R.id.cocos_loading_tip);
    game = root.findViewById(R.id.cocos_loading_game);
    progress = root.findViewById(R.id.cocos_loading_progress);
    error = root.findViewById(R.id.cocos_loading_error);
    retry = root.findViewById(R.id.cocos_loading_retry);
  }

  @Override
  public View getView() {
    return root;
  }

  @Override
  public void setTipText(String text) {
    tip.setText(text);
  }

  @Override
  public void setGameInfo(GameAppInfo info) {
    // Null info clears the text. Otherwise appId "g1" with version "2" shows as "g1 2", and a null
    // field prints as "null".
    game.setText(info == null ? "" : info.appId + " " + info.version);
  }

  @Override
  public void updateProgress(long current, long total) {
    progress.setVisibility(View.VISIBLE);
    progress.setMax(100);
    // Percent of total: current 30 of total 120 gives 3000 / 120 = 25. A zero or negative total
    // shows 0 instead of dividing by zero.
    progress.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
  }

  @Override
  public void showError(String message, final Runnable retryAction) {
    error.setText(message);
    error.setVisibility(View.VISIBLE);
    retry.setVisibility(View.VISIBLE);
    // Each call replaces the listener, so only the latest retry action runs. The views are hidden
    // first, so the button cannot be tapped again until showError shows it.
    retry.setOnClickListener(v -> {
      error.setVisibility(View.GONE);
      retry.setVisibility(View.GONE);
      retryAction.run();
    });
  }
}
