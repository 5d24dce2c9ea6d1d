package com.norvarel.game.words.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;

import com.norvarel.game.words.base.ActivityDelegate;
import com.norvarel.qu.open.Const;

/**
 * A full-screen web page: the url is the WEBVIEW_URL extra.
 */
public class WebViewActivity extends BaseActivity {

  @Override
  protected ActivityDelegate createPresenter() {
    return null;
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WebView webView = new WebView(this);
    setContentView(webView);
    String url = getIntent().getStringExtra(Const.WEBVIEW_URL);
    if (url != null) {
      webView.loadUrl(url);
    }
  }
}
