/*
 * Hosts the game page in a runtime web fragment and reports its lifecycle to the stats helpers.
 * The URL comes from the "url" argument, is saved on state save, and is replaced by a differing
 * URL from onNewIntent. Load start and first full progress are timed once through the shared
 * GameStatsCache keys "data_load" and "data_show", while page show, hide and stay time go to
 * PageTracker. Ad events reach the page as web-view handler calls with a JSON string.
 * Splash-hidden notifications from the host activity restore the white status bar once the
 * activity is ready.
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
import android.webkit.WebView;

import com.norvarel.framework.core.utils.ActivityStateUtils;
import com.norvarel.game.common.stats.GameStatsCache;
import com.norvarel.game.common.util.PageTracker;
import com.norvarel.game.common.utils.StatusBarHelper;
import com.norvarel.game.words.R;
import com.norvarel.game.words.ad.AdListener;
import com.norvarel.game.words.ad.AdListenerProvider;
import com.norvarel.game.words.main.MainActivity;
import com.norvarel.game.words.main.live_video.listener.VisibilityCallback;
import com.norvarel.game.words.splash.ADSplashView;
import com.norvarel.game.words.ui.runtime.QRuntimeWebFragment;
import com.norvarel.platform.log.Logger;
import com.norvarel.qu.open.Const;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GameFragment extends QRuntimeWebFragment
    implements AdListenerProvider, ADSplashView.AdStateListener {

  private long viewStartTime;
  private boolean adShown = false;
  /**
   * Stays false until onActivityCreated, which keeps onSplashHidden from touching the status bar
   * too early.
   */
  private boolean activityReady = false;
  private String currentUrl;
  private ViewGroup adBannerContainer;


  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registering with MainActivity lets its splash notifications reach onSplashShown and
    // onSplashHidden; other hosts never call them.
    if (getActivity() instanceof MainActivity) {
      ((MainActivity) getActivity()).setAdStateCallback(this);
    }
    // Each time the fragment becomes visible, the white status bar is applied again.
    visibilityTracker.addCallback(
        new VisibilityCallback() {
          @Override
          public void onVisibilityChanged(boolean visible) {
            if (visible) {
              Logger.debug("GameFragment", "isVisible");
              StatusBarHelper.setStatusBarColor(getActivity(), getResources().getColor(R.color.white), 0);
              StatusBarHelper.applyStatusBar(getActivity());
            }
          }
        }
    );
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    adBannerContainer = view.findViewById(R.id.game_ad_banner);
    viewStartTime = SystemClock.elapsedRealtime();
    // url is filled by getUrlArgument, so this copy tracks the argument URL until
    // onNewIntent replaces it.
    currentUrl = url;
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    // Uses the same "url" key that getUrlArgument reads from the arguments.
    outState.putString("url", url);
  }

  /**
   * Besides returning the URL, this stores it in the inherited url field; null arguments fall back
   * to the superclass lookup.
   */
  @Override
  protected String getUrlArgument(Bundle arguments) {
    if (arguments != null) {
      url = arguments.getString("url");
      return url;
    } else {
      return super.getUrlArgument(arguments);
    }
  }

  @Override
  public void onProgressChanged(int progress) {
    super.onProgressChanged(progress);

    // Reports once only, because the key is absent only before the first 100 % progress: with
    // data_load at 10,000 ms and full progress at 12,500 ms, 2,500 ms is reported.
    if (progress == 100 && !GameStatsCache.getTimes().containsKey("data_show")) {
      long startTime = SystemClock.elapsedRealtime();
      Long loadTime = GameStatsCache.getTimes().get("data_load");
      // If load start was never recorded, the duration becomes the raw elapsed-time clock.
      loadTime = loadTime == null ? 0 : loadTime;
      GameStatsCache.getTimes().put("data_show", startTime);
      GameStatsCache.reportDurationWithUrl(
          "Game/MainActivity",
          "home_page",
          "index",
          startTime - loadTime,
          currentUrl
      );
    }
  }

  @Override
  protected void loadPage(Bundle extras) {
    // The extras are treated as arguments, so currentUrl follows the page about to be loaded.
    currentUrl = getUrlArgument(extras);
    // The timestamp is set once; later loads keep the first start time that onProgressChanged
    // measures against.
    if (!GameStatsCache.getTimes().containsKey("data_load")) {

      long startTime = SystemClock.elapsedRealtime();
      GameStatsCache.getTimes().put("data_load", startTime);
      GameStatsCache.reportDurationWithUrl(
          "Game/MainActivity",
          "load",
          "start",
          0L,
          currentUrl
      );
    }
    // The superclass load runs after the timestamp, so load start is recorded before any progress
    // arrives.
    super.loadPage(extras);
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if (intent != null) {
      String url = intent.getStringExtra(Const.WEBVIEW_URL);
      // Empty URLs and the page already shown are ignored, so a repeat intent does not reload the
      // page.
      if (!TextUtils.isEmpty(url)) {
        if (!TextUtils.equals(url, currentUrl)) {
          currentUrl = url;
          WebView webView = getWebView();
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
    // A first back press returns false without reaching the superclass, leaving the key unhandled
    // here; repeats and other keys go to the superclass.
    if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() != 0) {
      return super.onKeyDown(keyCode, event);
    } else {
      return false;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (viewStartTime > 0) {
      // Stay time is rounded to whole seconds: 65,400 ms since onViewCreated gives 65.
      int useTime = Math.round((SystemClock.elapsedRealtime() - viewStartTime) * 1.0f / 1000);
      HashMap<String, Object> extraData = new HashMap();
      extraData.put("use_time", useTime);
      PageTracker.reportEvent("/Game/WebViewActivity", "stay_time", "show", extraData);
    }
  }

  @Override
  public AdListener getAdListener() {
    // A new listener is built on each call, and each callback does nothing while there is no web
    // view.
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
          // The page receives a single argument, the JSON text with ad_type and type.
          String[] params = new String[]{object.toString()};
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
          String[] params = new String[]{object.toString()};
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
          String[] params = new String[]{object.toString()};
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
          String[] params = new String[]{object.toString()};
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
          String[] params = new String[]{object.toString()};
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

  @Override
  public void onSplashShown() {
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // From here onSplashHidden may recolor the status bar.
    activityReady = true;
    StatusBarHelper.setStatusBarColor(getActivity(), getResources().getColor(R.color.white), 0);
    StatusBarHelper.applyStatusBar(getActivity());
  }

  @Override
  public void onSplashHidden() {
    // Recoloring happens only while the activity is active and after onActivityCreated.
    if (ActivityStateUtils.isActive(getActivity()) && activityReady) {
      StatusBarHelper.setStatusBarColor(getActivity(), getResources().getColor(R.color.white), 0);

      StatusBarHelper.applyStatusBar(getActivity());
    }
    adShown = true;
  }
}
