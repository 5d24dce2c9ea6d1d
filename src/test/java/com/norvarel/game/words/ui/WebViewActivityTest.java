/*
 * Tests the full-screen web containers: opening a game from MainActivity, the capsule menu's
 * restart, feedback and close actions, back handling across a stack of containers, and page calls
 * into the JavaScript bridge with their answers. open builds an activity straight from an intent
 * carrying URL, menu and loading flags, then drains the main looper so posted work has run before
 * any assertion. Containers are kept on a shared stack that outlives each test, which is why it is
 * emptied first.
 */
package com.norvarel.game.words.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.norvarel.game.words.AppContext;
import com.norvarel.game.words.AppTest;
import com.norvarel.game.words.GameApplication;
import com.norvarel.game.words.R;
import com.norvarel.game.words.main.MainActivity;
import com.norvarel.qu.open.Const;
import com.norvarel.qu.open.single.activity.QRuntimeWebActivity;
import com.norvarel.qu.open.single.stack.StackManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;

public class WebViewActivityTest extends AppTest {

  /**
   * The query asks for the menu and the loading screen and sets a 3000 ms loading timeout, which
   * the first test waits out.
   */
  static final String GAME_URL = "http://127.0.0.1:18080/pages/game.html?show_menu=1&show_loading=1&loading_timeout=3000";

  @Before
  public void noContainersOpen() {
    // containers of earlier tests in this process are still on the stack
    StackManager.recycleAll();
  }

  private static WebView webView(Activity activity) {
    return activity.findViewById(R.id.q_web_view);
  }

  private static String lastJs(Activity activity) {
    return shadowOf(webView(activity)).getLastEvaluatedJavascript();
  }

  private static void back(Activity activity) {
    activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
  }

  /**
   * The loading flag is passed as a separate extra. Tests that need a usable page pass 0, and the
   * case of leaving a loading page passes 1.
   */
  private static Activity open(Class<? extends Activity> cls, String url, String showLoading) {
    Intent intent = new Intent(android.app.Application.class.cast(org.robolectric.RuntimeEnvironment.getApplication()), cls);
    intent.putExtra(Const.WEBVIEW_URL, url);
    intent.putExtra("show_menu", "1");
    intent.putExtra("show_loading", showLoading);
    Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
    // Idling the main looper runs whatever setup posted, such as the initial load and bridge calls
    // into the page.
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  @Test
  public void openGameShowsTheFullScreenContainerWithLoadingAndMenu() throws Exception {
    signIn();
    GameApplication.getInstance().getCompositePreloader().getGameStartPreloader().load();
    // Holds until the tab config has tabs, so that MainActivity starts with the game start info in
    // place.
    waitFor("game start info", () -> !AppContext.getInstance().getTabConfig().tabs.isEmpty());
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // openGame does not show the page itself. It starts WebViewActivity, and that intent is then
    // used to build the container.
    main.openGame(GAME_URL);
    Intent intent = shadowOf(main).getNextStartedActivity();
    assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());

    Activity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(GAME_URL, shadowOf(webView(page)).getLastLoadedUrl());
    // The window carries the full-screen flag, and the toolbar is hidden while the loading view
    // and capsule menu are shown.
    assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    assertEquals(View.GONE, page.findViewById(R.id.q_toolbar_layout).getVisibility());
    View loading = page.findViewById(R.id.game_loading_view);
    assertEquals(View.VISIBLE, loading.getVisibility());
    assertEquals(View.VISIBLE, page.findViewById(R.id.q_runtime_menu).getVisibility());

    // the page does not answer: the loading screen gives way after loading_timeout
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
    assertEquals(View.GONE, loading.getVisibility());
  }

  @Test
  public void capsuleMenuRestartsGivesFeedbackAndCloses() throws Exception {
    Activity page = open(WebViewActivity.class, GAME_URL, "0");
    // The more button opens a dialog. Choosing the restart entry closes it, tells the page through
    // miniGameMenuClick with restart, and reloads the WebView once.
    page.findViewById(R.id.q_runtime_menu_more_btn).performClick();
    Dialog more = ShadowDialog.getLatestDialog();
    assertTrue(more.isShowing());
    WebTabFragmentTest.findText(more.getWindow().getDecorView(), "重新进入").performClick();
    assertFalse(more.isShowing());
    assertTrue(lastJs(page).contains("miniGameMenuClick"));
    assertTrue(lastJs(page).contains("restart"));
    assertEquals(1, shadowOf(webView(page)).getReloadInvocations());

    page.findViewById(R.id.q_runtime_menu_more_btn).performClick();
    // The feedback entry starts a QRuntimeWebActivity whose URL is under the feedback host.
    WebTabFragmentTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "反馈").performClick();
    Intent feedback = shadowOf(page).getNextStartedActivity();
    assertEquals(QRuntimeWebActivity.class.getName(), feedback.getComponent().getClassName());
    assertTrue(feedback.getStringExtra(Const.WEBVIEW_URL).startsWith("https://feedback.example/"));

    // Close notifies the page with miniGameMenuCloseClick and then finishes the activity.
    page.findViewById(R.id.q_runtime_menu_close_btn).performClick();
    assertTrue(lastJs(page).contains("miniGameMenuCloseClick"));
    assertTrue(page.isFinishing());
  }

  @Test
  public void backGoesThroughTheStackOfContainers() throws Exception {
    Activity first = open(WebViewActivity.class, GAME_URL, "0");
    Activity second = open(QRuntimeWebActivity.class, "http://127.0.0.1:18080/pages/second.html", "0");
    // Back on the top container tells the page, finishes the container and starts WebViewActivity,
    // the container below it on the stack.
    back(second);
    assertTrue(lastJs(second).contains("miniGameBackClick"));
    assertTrue(second.isFinishing());
    assertEquals(WebViewActivity.class.getName(),
        shadowOf(second).getNextStartedActivity().getComponent().getClassName());

    // the bottom container with a loaded page: back goes back in the page, the page stays
    shadowOf(webView(first)).pushEntryToHistory(GAME_URL);
    shadowOf(webView(first)).pushEntryToHistory("http://127.0.0.1:18080/pages/level2.html");
    back(first);
    assertEquals(1, shadowOf(webView(first)).getGoBackInvocations());
    assertFalse(first.isFinishing());

    // a page still loading is left at once
    Activity loading = open(QRuntimeWebActivity.class, GAME_URL, "1");
    first.finish();
    back(loading);
    assertTrue(loading.isFinishing());
  }

  @Test
  public void pageCallsReachGameBridgeAndItsAnswersComeBack() throws Exception {
    Activity page = open(WebViewActivity.class, GAME_URL, "0");
    // The bridge object is registered under _dsbridge and its class is only known at runtime, so
    // call is found by reflection and made accessible.
    Object bridge = shadowOf(webView(page)).getJavascriptInterface("_dsbridge");
    Method call = bridge.getClass().getMethod("call", String.class, String.class);
    call.setAccessible(true);

    // This is a synchronous call. The name is Bridge.method and the payload sits under data in the
    // JSON argument. Success comes back as code 0 with data true, and the bar takes the given
    // colour once the looper idles.
    String answer = (String) call.invoke(bridge, "GameBridge.setStatusBar",
        "{\"data\":{\"status_bg_color\":\"#FF3366\",\"status_text_mode\":1}}");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, new JSONObject(answer).getInt("code"));
    assertTrue(new JSONObject(answer).getBoolean("data"));
    assertEquals(Color.parseColor("#FF3366"), page.getWindow().getStatusBarColor());

    // The _dscbstub entry names a callback, which makes the call asynchronous. The answer comes
    // back later as a script starting try{dscb3( that is evaluated in the page.
    call.invoke(bridge, "GameBridge.showDialog",
        "{\"data\":{\"title\":\"领取奖励\",\"content\":\"确定领取?\",\"confirm\":\"领取\",\"cancel\":\"算了\",\"data\":\"gift-7\"},\"_dscbstub\":\"dscb3\"}");
    shadowOf(Looper.getMainLooper()).idle();
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    assertNotNull(dialog);
    // The negative button answers with action cancel and echoes the data value gift-7. The quotes
    // arrive escaped because that JSON travels as a string inside the script.
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    String js = lastJs(page);
    assertTrue(js, js.startsWith("try{dscb3("));
    assertTrue(js, js.contains("\\\"action\\\":\\\"cancel\\\"") && js.contains("gift-7"));

    // An unregistered bridge name returns code -1 rather than throwing.
    String unknown = (String) call.invoke(bridge, "NoSuchBridge.run", "{\"data\":1}");
    assertEquals(-1, new JSONObject(unknown).getInt("code"));
  }
}
