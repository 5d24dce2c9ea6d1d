package com.norvarel.qu.open.single.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norvarel.bridge.function.ad.ICpcNativeAdInteractionActivity;
import com.norvarel.game.words.R;
import com.norvarel.qu.open.single.stack.StackManager;
import com.norvarel.qu.open.web.qruntime.webview.QWebView;

/**
 * Base of the mini-game (Cocos) container activity. Its content layout
 * ({@link #getContentLayoutId()}) holds the H5 game board {@code @id/q_web_view} (a QWebView),
 * the game view {@code @id/cocos_game_view} and its layer {@code @id/cocos_game_view_layout}
 * (a RelativeLayout). It is a StackManager task while it lives.
 */
public abstract class QRuntimeCocosActivity extends AppCompatActivity implements ICpcNativeAdInteractionActivity {

  protected abstract int getContentLayoutId();

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getContentLayoutId());
    StackManager.push(this);
  }

  public QWebView getQWebView() {
    return (QWebView) findViewById(R.id.q_web_view);
  }

  public View getCocosGameView() {
    return findViewById(R.id.cocos_game_view);
  }

  public RelativeLayout getCocosGameViewLayout() {
    return (RelativeLayout) findViewById(R.id.cocos_game_view_layout);
  }

  @Override
  public ViewGroup getRootView() {
    return (ViewGroup) findViewById(android.R.id.content);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    StackManager.remove(this);
  }
}
