package com.norvarel.qu.open.single.activity;

import android.support.v4.app.Fragment;

import com.norvarel.game.words.ui.runtime_x5.QX5RuntimeWebFragment;

/**
 * The X5 container: QRuntimeWebActivity with the X5 fragment.
 */
public class QRuntimeX5WebActivity extends QRuntimeWebActivity {

  @Override
  protected Fragment createFragment() {
    return new QX5RuntimeWebFragment();
  }
}
