package com.norvarel.qu.open.single.activity;

import android.support.v4.app.Fragment;

import com.norvarel.game.words.ui.runtime.QRuntimeWebFragment;
import com.norvarel.qu.open.AbstractWebViewActivity;

/**
 * The H5 mini-game / web page container: a QRuntimeWebFragment with the intent's extras.
 */
public class QRuntimeWebActivity extends AbstractWebViewActivity {

  @Override
  protected Fragment createFragment() {
    return new QRuntimeWebFragment();
  }
}
