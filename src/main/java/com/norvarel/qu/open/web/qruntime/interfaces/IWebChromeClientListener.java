package com.norvarel.qu.open.web.qruntime.interfaces;

/**
 * A web view's page title and load progress.
 */
public interface IWebChromeClientListener {

  void onTitleChanged(String title);

  void onProgressChanged(int progress);
}
