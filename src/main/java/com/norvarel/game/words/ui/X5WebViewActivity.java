package com.norvarel.game.words.ui;

import android.support.v4.app.Fragment;

import com.norvarel.game.words.ui.runtime_x5.QX5RuntimeWebFragment;

/**
 * WebViewActivity on the X5 container (GAME_RUNTIME "x5").
 */
public class X5WebViewActivity extends WebViewActivity {

  @Override
  protected Fragment createFragment() {
    return new QX5RuntimeWebFragment();
  }
}
