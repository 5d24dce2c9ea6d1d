package com.norvarel.game.words.ui;

import com.norvarel.qu.open.single.activity.QRuntimeWebActivity;

/**
 * The app's full-screen web page (MainActivity.openGame): the H5 container with the extras
 * WEBVIEW_URL, show_bar, full_screen, webview_mode, show_loading, show_menu...
 */
public class WebViewActivity extends QRuntimeWebActivity {
}
