/*
 * Installs its own WebViewClient and WebChromeClient in the constructor and forwards their events
 * to two listeners that can be set or replaced at any time. Each callback reads the current field,
 * so an event is dropped while its listener is null. Both error callbacks end in pageError, and
 * the newer one passes on only main-frame failures. A later setWebViewClient or setWebChromeClient
 * call would replace these clients and cut the listeners off.
 */
package com.norvarel.qu.open;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvarel.qu.open.web.qruntime.interfaces.IPageLifeCycleListener;
import com.norvarel.qu.open.web.qruntime.interfaces.IWebChromeClientListener;
import com.norvarel.qu.open.web.qruntime.webview.QWebView;

/**
 * The H5 container's web view: the JS bridge of QWebView, with the page's loading, errors, title
 * and progress handed to the container's listeners.
 */
public class QAppWebView extends QWebView {

  /**
   * Null until setPageLifeCycleListener is called; it is read on each callback, so it may be set
   * after construction.
   */
  private IPageLifeCycleListener pageLifeCycleListener;
  private IWebChromeClientListener webChromeClientListener;

  public QAppWebView(Context context) {
    this(context, null);
  }

  public QAppWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // With no listener the result is false, and the WebView loads the URL itself.
        return pageLifeCycleListener != null && pageLifeCycleListener.shouldOverrideUrlLoading(view, url);
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (pageLifeCycleListener != null) {
          pageLifeCycleListener.pageStart(view, url, favicon);
        }
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        if (pageLifeCycleListener != null) {
          pageLifeCycleListener.pageFinish(view, url);
        }
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Only the failing URL reaches the listener; the error code and description stop here.
        if (pageLifeCycleListener != null) {
          pageLifeCycleListener.pageError(view, failingUrl);
        }
      }

      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Failures of sub-resources such as images are ignored, so one broken asset does not mark
        // the page as failed. Main-frame errors go through the older overload, so both paths
        // report the same way.
        if (request.isForMainFrame()) {
          onReceivedError(view, error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString());
        }
      }
    });
    setWebChromeClient(new WebChromeClient() {
      @Override
      public void onReceivedTitle(WebView view, String title) {
        if (webChromeClientListener != null) {
          webChromeClientListener.onTitleChanged(title);
        }
      }

      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        if (webChromeClientListener != null) {
          // newProgress is the WebView's 0 to 100 value, passed on unchanged.
          webChromeClientListener.onProgressChanged(newProgress);
        }
      }
    });
  }

  public void setPageLifeCycleListener(IPageLifeCycleListener listener) {
    pageLifeCycleListener = listener;
  }

  public void setWebChromeClientListener(IWebChromeClientListener listener) {
    webChromeClientListener = listener;
  }
}
