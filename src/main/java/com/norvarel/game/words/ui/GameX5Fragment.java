/*
 * Hosts the game page in an X5 runtime web fragment with the same page tracking and ad forwarding
 * to the page as the standard web fragment. The URL comes from the Const.WEBVIEW_URL argument and
 * is replaced when onNewIntent brings a different non-empty URL. A first back press shows a toast
 * and is consumed, and a second press within 2 seconds is left unhandled so the host can close.
 * Stay time is reported in whole seconds on destroy.
 */
package com.norvarel.game.words.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norvarel.framework.ui.toast.ToastUtil;
import com.norvarel.game.common.util.PageTracker;
import com.norvarel.game.words.R;
import com.norvarel.game.words.ad.AdListener;
import com.norvarel.game.words.ad.AdListenerProvider;
import com.norvarel.game.words.ui.runtime_x5.QX5RuntimeWebFragment;
import com.norvarel.qu.open.Const;
import com.norvarel.qu.open.QAppX5WebView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GameX5Fragment extends QX5RuntimeWebFragment implements AdListenerProvider {

  private long viewStartTime;
  /**
   * Zero at start, so the first back press is always more than 2 seconds after it.
   */
  private long lastBackPressTime = 0;
  private ViewGroup adBannerContainer;
  private String currentUrl;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    adBannerContainer = view.findViewById(R.id.game_ad_banner);
    viewStartTime = SystemClock.elapsedRealtime();
    // Read from arguments here; later only onNewIntent changes it.
    currentUrl = getStringArgument(Const.WEBVIEW_URL);
  }

  @Override
  protected void onWebViewReady() {
    super.onWebViewReady();
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    if (intent != null) {
      String url = intent.getStringExtra(Const.WEBVIEW_URL);
      if (!TextUtils.isEmpty(url)) {
        // A repeat intent with the same URL does not reload the page.
        if (!TextUtils.equals(url, currentUrl)) {
          currentUrl = url;
          QAppX5WebView webView = getWebView();
          if (webView != null) {
            webView.loadUrl(currentUrl);
          }
        }
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    PageTracker.onPageShow("/Game/WebViewActivity", currentUrl);
    if (this.getWebView() != null) {
      // Tells the page it is showing again on every resume.
      this.getWebView().callHandler("webviewShow", (Object[]) null);
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    PageTracker.onPageHide("/Game/WebViewActivity", currentUrl);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() != 0) {
      return super.onKeyDown(keyCode, event);
    } else {
      // 两秒内再次按返回键时交由外部关闭
      if (System.currentTimeMillis() - lastBackPressTime <= 2000) {
        return false;
      }
      ToastUtil.show("再次点击关闭游戏");
      // Recorded after the toast, so the 2-second window starts from this press.
      lastBackPressTime = System.currentTimeMillis();
      return true;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (viewStartTime > 0) {
      // Stay time is rounded to whole seconds: 65,400 ms gives 65.
      int useTime = Math.round((SystemClock.elapsedRealtime() - viewStartTime) * 1.0f / 1000);
      HashMap<String, Object> extraData = new HashMap();
      extraData.put("use_time", useTime);
      PageTracker.reportEvent("/Game/WebViewActivity", "stay_time", "show", extraData);
    }
  }

  @Override
  public AdListener getAdListener() {
    // A new listener is built on each call; each event is sent to the page as one JSON string only
    // while a web view exists.
    return new AdListener() {
      @Override
      public void onAdShow(String adLocalId) {
        if (getWebView() != null) {
          JSONObject object = new JSONObject();
          try {
            object.put("ad_type", adLocalId);
            object.put("type", "show");
          } catch (JSONException ignored) {
          }
          String[] params = new String[] { object.toString() };
          getWebView().callHandler("onShowPanolinAd", params);
        }
      }

      @Override
      public void onAdClick(String adLocalId) {
        if (getWebView() != null) {
          JSONObject object = new JSONObject();
          try {
            object.put("ad_type", adLocalId);
            object.put("type", "click");
          } catch (JSONException ignored) {
          }
          String[] params = new String[] { object.toString() };
          getWebView().callHandler("onClickPanolinAd", params);
        }
      }

      @Override
      public void onAdLoad(String adLocalId) {
        if (getWebView() != null) {
          JSONObject object = new JSONObject();
          try {
            object.put("ad_type", adLocalId);
            object.put("type", "load");
          } catch (JSONException ignored) {
          }
          String[] params = new String[] { object.toString() };
          getWebView().callHandler("onGotPanolinAd", params);
        }
      }

      @Override
      public void onAdClose(String adLocalId, boolean verify) {
        if (getWebView() != null) {
          JSONObject object = new JSONObject();
          try {
            object.put("ad_type", adLocalId);
            object.put("type", "close");
            // reward carries the verify flag of the close event.
            object.put("reward", verify);
          } catch (JSONException ignored) {
          }
          String[] params = new String[] { object.toString() };
          getWebView().callHandler("onClosePanolinAd", params);
        }
      }

      @Override
      public void onAdError(String adLocalId, int code, String msg) {
        if (getWebView() != null) {
          JSONObject object = new JSONObject();
          try {
            object.put("ad_type", adLocalId);
            object.put("type", "error");
            object.put("errcode", code);
            object.put("errmsg", msg);
          } catch (JSONException ignored) {
          }
          String[] params = new String[] { object.toString() };
          getWebView().callHandler("onErrorPanolinAd", params);
        }
      }

      @Override
      public ViewGroup getBannerContainer() {
        // Null until onViewCreated has looked up the banner container.
        return adBannerContainer;
      }
    };
  }
}
