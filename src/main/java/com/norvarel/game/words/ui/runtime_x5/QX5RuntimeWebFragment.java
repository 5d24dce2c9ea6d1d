package com.norvarel.game.words.ui.runtime_x5;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.norvarel.game.words.R;
import com.norvarel.game.words.ui.runtime.QRuntimeWebFragment;
import com.norvarel.qu.open.QAppX5WebView;

/**
 * QRuntimeWebFragment on the X5 web view. Without the X5 kernel the view is ready as soon as it
 * is made, so onWebViewReady follows the view's creation.
 */
public class QX5RuntimeWebFragment extends QRuntimeWebFragment {

  @Override
  protected int getLayoutResId() {
    return R.layout.q_x5_runtime_layout;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    onWebViewReady();
  }

  /**
   * The X5 web view can take calls from now on.
   */
  protected void onWebViewReady() {
  }

  @Override
  public QAppX5WebView getWebView() {
    return (QAppX5WebView) super.getWebView();
  }
}
