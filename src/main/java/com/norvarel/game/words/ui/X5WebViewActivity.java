package com.norvarel.game.words.ui;

/**
 * The X5 kernel's web page; the kernel is absent, so it is the system WebView page.
 */
public class X5WebViewActivity extends WebViewActivity {
}
