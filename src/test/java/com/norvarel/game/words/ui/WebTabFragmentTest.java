/*
 * Hosts a WebTabFragment set up as the task tab in a bare FragmentActivity and checks how it
 * handles its WebView. This covers loading the URL, showing and clearing an error view around a
 * retry, and sending exposure and leave reports when hidden. It also covers handing custom-scheme
 * links to the system and walking back through page history. start builds a fresh activity and
 * fragment for each test and keeps both in fields the test reads afterwards. findText is a
 * recursive view search that WebViewActivityTest also uses.
 */
package com.norvarel.game.words.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.norvarel.game.common.stats.GameStatsCache;
import com.norvarel.game.words.AppTest;
import com.norvarel.game.words.R;
import com.norvarel.qu.open.Const;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

public class WebTabFragmentTest extends AppTest {

  static final String TASK_URL = "https://task.example/center.html";

  private ActivityController<FragmentActivity> controller;
  private WebTabFragment fragment;

  /**
   * Must run first in every test, since it fills controller and fragment. The fragment gets the
   * name task along with the URL, and the reports checked later carry page Game/taskcenter.
   */
  private WebView start() {
    controller = Robolectric.buildActivity(FragmentActivity.class).setup();
    fragment = new WebTabFragment();
    Bundle args = new Bundle();
    args.putString(Const.WEBVIEW_URL, TASK_URL);
    args.putString("key_fragment_name", "task");
    fragment.setArguments(args);
    controller.get().getSupportFragmentManager().beginTransaction()
        .add(android.R.id.content, fragment).commitNow();
    return fragment.getView().findViewById(R.id.q_web_view);
  }

  /**
   * Searches depth-first, children in order, and returns the first TextView whose text matches
   * exactly. Returns null if none does.
   */
  static View findText(View root, String text) {
    if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
      return root;
    }
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        View found = findText(((ViewGroup) root).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  @Test
  public void taskTabLoadsThePageAndRetriesAfterAnError() throws Exception {
    WebView webView = start();
    ShadowWebView shadow = shadowOf(webView);
    assertEquals(TASK_URL, shadow.getLastLoadedUrl());

    View errorView = fragment.getView().findViewById(R.id.game_error_view);
    // Uses the older onReceivedError signature (error code, description, failing URL). The
    // fragment responds by making the error view visible.
    shadow.getWebViewClient().onReceivedError(webView, -2, "net", TASK_URL);
    assertEquals(View.VISIBLE, errorView.getVisibility());

    // Clicking the button with that label reloads the WebView once. The error view hides only when
    // the next page load starts, as the following call shows.
    findText(errorView, "刷新").performClick();
    assertEquals(1, shadow.getReloadInvocations());
    shadow.getWebViewClient().onPageStarted(webView, TASK_URL, null);
    assertEquals(View.GONE, errorView.getVisibility());

    // shown: exposure; hidden by the tab bar: leave with the time shown
    controller.get().getSupportFragmentManager().beginTransaction().hide(fragment).commitNow();
    GameStatsCache.flush();
    waitFor("task centre leave", () -> report("leave") != null);
    // Here use_time arrives as the string "0", not the number 0.0 seen in the game and task
    // reports.
    assertEquals("0", report("leave").get("use_time"));
    assertEquals("taskcenter_page", report("exposure").get("event"));
  }

  /**
   * Matches on action rather than event, among reports for page Game/taskcenter. Returns null
   * until one arrives.
   */
  private Map<String, Object> report(String action) {
    for (Map<String, Object> report : server.getStatsReports()) {
      if ("Game/taskcenter".equals(report.get("page")) && action.equals(report.get("action"))) {
        return report;
      }
    }
    return null;
  }

  @Test
  public void paymentLinksOpenOutsideAndOtherLinksStay() throws Exception {
    WebView webView = start();
    ShadowWebView shadow = shadowOf(webView);
    // true means the WebView does not load the link itself. Instead, the fragment starts an
    // ACTION_VIEW intent with the link as its data.
    assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "alipays://platformapi/startapp?x=1"));
    Intent opened = shadowOf(controller.get()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, opened.getAction());
    assertEquals("alipays://platformapi/startapp?x=1", opened.getDataString());

    assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=1"));
    assertEquals("weixin://wap/pay?prepayid=1", shadowOf(controller.get()).getNextStartedActivity().getDataString());
    // An ordinary https link gets false and stays inside the WebView without starting anything.
    assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "https://task.example/detail.html"));
  }

  @Test
  public void backGoesThroughThePageHistoryThenLeaves() throws Exception {
    WebView webView = start();
    ShadowWebView shadow = shadowOf(webView);
    // With two entries, the first back press returns to TASK_URL. Then there is no history left,
    // so the second press returns false to the host.
    shadow.pushEntryToHistory(TASK_URL);
    shadow.pushEntryToHistory("https://task.example/detail.html");
    KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    assertTrue(fragment.onKeyDown(KeyEvent.KEYCODE_BACK, back));
    assertEquals(1, shadow.getGoBackInvocations());
    assertEquals(TASK_URL, webView.getUrl());
    assertFalse(fragment.onKeyDown(KeyEvent.KEYCODE_BACK, back));

    // the page's own back button does the same
    shadow.pushEntryToHistory("https://task.example/detail.html");
    fragment.getView().findViewById(R.id.btn_back).performClick();
    assertEquals(2, shadow.getGoBackInvocations());
  }
}
