/*
 * Drives a GameFragment inside a bare FragmentActivity under Robolectric. Through ShadowWebView it
 * checks the URL loaded, the status bar colour the fragment forces, the script evaluated for each
 * AdListener callback and the answer to a back press. It also checks the stats reports the test
 * server gets once the activity is torn down. report searches the server's recorded reports by
 * page and event, and handlerArg unpacks the last evaluated script into the JSON argument the page
 * handler receives. Both read state left by earlier steps, so each assertion must come right after
 * the call that produced it.
 */
package com.norvarel.game.words.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.norvarel.game.common.stats.GameStatsCache;
import com.norvarel.game.words.AppTest;
import com.norvarel.game.words.R;
import com.norvarel.game.words.ad.AdListener;
import com.norvarel.qu.open.Const;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

public class GameFragmentTest extends AppTest {

  static final String GAME_URL = "http://127.0.0.1:18080/pages/game.html";

  /**
   * Returns the first recorded report whose page and event both match. It returns null until one
   * has arrived, which is the state waitFor polls through.
   */
  private Map<String, Object> report(String page, String event) {
    for (Map<String, Object> report : server.getStatsReports()) {
      if (page.equals(report.get("page")) && event.equals(report.get("event"))) {
        return report;
      }
    }
    return null;
  }

  /** The JS handler call's name and its one JSON argument. */
  private static JSONObject handlerArg(WebView webView, String handler) throws Exception {
    String js = shadowOf(webView).getLastEvaluatedJavascript();
    // Cuts from the first '{' to the last ')', which keeps the JSON call object and drops the
    // wrapper's closing parenthesis. A script with no '{' makes substring throw.
    JSONObject call = new JSONObject(js.substring(js.indexOf('{'), js.lastIndexOf(')')));
    assertEquals(handler, call.getString("method"));
    // The data field is a string holding a JSON array, and its first element is itself a JSON
    // string, so it is parsed twice.
    return new JSONObject(new JSONArray(call.getString("data")).getString(0));
  }

  @Test
  public void gameTabLoadsTheGameForwardsAdsKeepsTheBarWhiteAndReportsTimes() throws Exception {
    // The cache is set up before the fragment exists because the final assertions read the times
    // and reports it collects over the fragment's lifecycle.
    GameStatsCache.init();
    ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
    // The bar is set to black first so that the later check for white shows the fragment changed
    // it.
    controller.get().getWindow().setStatusBarColor(Color.BLACK);
    GameFragment fragment = new GameFragment();
    Bundle args = new Bundle();
    args.putString(Const.WEBVIEW_URL, GAME_URL);
    fragment.setArguments(args);
    // commitNow attaches the fragment synchronously, so its view and WebView can be looked up on
    // the next line.
    controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    WebView webView = fragment.getView().findViewById(R.id.q_web_view);

    assertEquals(GAME_URL, shadowOf(webView).getLastLoadedUrl());
    assertEquals(Color.WHITE, controller.get().getWindow().getStatusBarColor());
    assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("\"method\":\"webviewShow\""));

    AdListener ads = fragment.getAdListener();
    // Each ad callback is checked straight after it fires, because handlerArg only sees the last
    // evaluated script.
    ads.onAdShow("reward_video");
    JSONObject shown = handlerArg(webView, "onShowPanolinAd");
    assertEquals("reward_video", shown.getString("ad_type"));
    assertEquals("show", shown.getString("type"));
    ads.onAdClose("reward_video", true);
    assertTrue(handlerArg(webView, "onClosePanolinAd").getBoolean("reward"));
    // The error code and message are passed through unchanged as errcode and errmsg.
    ads.onAdError("banner", 40001, "no fill");
    JSONObject error = handlerArg(webView, "onErrorPanolinAd");
    assertEquals(40001, error.getInt("errcode"));
    assertEquals("no fill", error.getString("errmsg"));

    shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
    // a first back press is left to the host (it closes the page)
    assertEquals(false, fragment.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    // Teardown ends the page visit, and flush then sends the cached reports. The server receives
    // them asynchronously, hence the wait.
    controller.pause().stop().destroy();
    GameStatsCache.flush();
    waitFor("stay time report", () -> report("/Game/WebViewActivity", "stay_time") != null);
    assertEquals(GAME_URL, report("Game/MainActivity", "load").get("url"));
    assertEquals(GAME_URL, report("Game/MainActivity", "home_page").get("url"));
    // No simulated time passes between showing and teardown, so the stay time is exactly 0.0.
    assertEquals(0.0, report("/Game/WebViewActivity", "stay_time").get("use_time"));
    // The timer key joins page, event and URL with slashes.
    assertTrue(GameStatsCache.getTimes().containsKey("/Game/WebViewActivity/page_show/" + GAME_URL));
  }
}
