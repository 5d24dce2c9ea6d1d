/*
 * Robolectric tests drive the game launcher end to end against the `server` inherited from
 * CocosAppTest, which counts game-info requests, package downloads and tracked events. A deep link
 * resolves to an activity intent and the activity is started. The tests then wait until the
 * runtime has run the expected script or shown an error, and check what the server saw. Other
 * tests reach the running game through the JNI custom commands and exit request. Process choice is
 * tested by setting ProcessUtils' cached process name through reflection, so one JVM can act as
 * the main process or a ":cocosN" game process. The shadow application's started activities,
 * services and broadcasts build up within a test, and each getNextStartedActivity takes the oldest
 * intent not yet read.
 */
package com.norvarel.qu.open.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cocos.game.JNI;
import com.norvarel.game.words.R;
import com.norvarel.open.biz.login.ui.LoginActivity;
import com.norvarel.open.qbase.account.AccountHelper;
import com.norvarel.qu.open.cocos.process.CocosStackActivity1;
import com.norvarel.qu.open.cocos.process.CocosStackActivity2;
import com.norvarel.qu.open.cocos.process.CocosStackManager;
import com.norvarel.qu.open.cocos.process.GameWorkApp;
import com.norvarel.qu.open.cocos.process.RecycleableCocosActivity;
import com.norvarel.qu.open.cocos.request.GameApi;
import com.norvarel.qu.open.cocos.utils.ProcessUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class CocosRuntimeActivityTest extends CocosAppTest {

  @Test
  public void deepLinkDownloadsInstallsAndRunsTheGame() throws Exception {
    // Signing in first makes the launch go straight to the game-info request; the next test shows
    // the LoginActivity detour taken without it.
    signIn();
    Intent intent = openDeepLink("qruntime://open?action=game&cocos=1&platform=android&app_id=g1001");
    // The component may be any recyclable stack activity, so the test checks the subtype rather
    // than one fixed class.
    assertTrue(RecycleableCocosActivity.class.isAssignableFrom(Class.forName(intent.getComponent().getClassName())));
    assertEquals("g1001", intent.getStringExtra("app_id"));

    CocosRuntimeActivity activity = start(intent).get();
    // The game counts as running once the runtime has been asked to run RUNNING_SCRIPT.
    waitFor("game running", () -> JNI.getRunScripts().contains(RUNNING_SCRIPT));
    // Each step must happen exactly once: one info request, the bridge script, the 1.2.0 core zip
    // and the game package; a count of two would show a repeated step.
    assertEquals(1, server.cocos().getGameInfoRequests("g1001"));
    assertEquals(1, server.cocos().getDownloads("/cocos/bridge.js"));
    assertEquals(1, server.cocos().getDownloads("/cocos-dynamic-core/release-1.2.0/core.zip"));
    assertEquals(1, server.cocos().getDownloads("/cocos/games/g1001.cpk"));
    assertEquals(View.GONE, loading(activity).getVisibility());
    assertEquals(100, ((ProgressBar) activity.findViewById(R.id.cocos_loading_progress)).getProgress());
    ViewGroup board = activity.findViewById(R.id.cocos_game_view);
    assertEquals(2, board.getChildCount());
    // The event is sent after the run succeeds, so it is polled for; the step appears by its name
    // "game_handle_success" in the JSON.
    waitFor("step reported by name", () -> String.valueOf(server.cocos().getTrackedEvents())
        .contains("\"action\":\"game_handle_success\""));
  }

  @Test
  public void withoutTokenTheGameSignsInAndThenStartsTheGame() throws Exception {
    // Without signIn the game activity opens LoginActivity before calling the server.
    ActivityController<CocosRuntimeActivity> game =
        start(openDeepLink("qruntime://open?action=game&cocos=1&platform=android&app_id=g1001"));
    Intent page = shadowOf(game.get()).getNextStartedActivity();
    assertEquals(LoginActivity.class.getName(), page.getComponent().getClassName());
    // The game is paused and stopped, as when the login page covers it.
    game.pause().stop();
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class, page).setup().get();
    // The login activity finishes once sign-in is done.
    waitFor("sign-in", login::isFinishing);
    assertTrue(AccountHelper.isLogin());
    // Zero requests shows the game waited for sign-in instead of fetching game info alongside it.
    assertEquals(0, server.cocos().getGameInfoRequests("g1001"));

    // Bringing the game back to the foreground resumes the launch, which then makes exactly one
    // info request.
    game.restart().resume();
    waitFor("game running", () -> JNI.getRunScripts().contains(RUNNING_SCRIPT));
    assertFalse(game.get().isFinishing());
    assertEquals(1, server.cocos().getGameInfoRequests("g1001"));
  }

  @Test
  public void h5GameAndWebDeepLinksOpenTheWebContainer() throws Exception {
    // Without cocos=1 the link targets the web container, and the encoded url, app id and source
    // still travel as extras.
    Intent game = openDeepLink("qruntime://open?action=game&app_id=h7&source=push&url=https%3A%2F%2Fh5.example%2Fh7");
    assertEquals("h7", game.getStringExtra("app_id"));
    assertEquals("push", game.getStringExtra("source"));
    Intent web = openDeepLink("qruntime://open?action=web&url=https%3A%2F%2Fh5.example%2Fnews");
    // Game links and web links resolve to the same container component.
    assertEquals(game.getComponent(), web.getComponent());
    assertEquals("https://h5.example/news", web.getStringExtra("url"));
    assertFalse(RecycleableCocosActivity.class.isAssignableFrom(Class.forName(web.getComponent().getClassName())));
    // the web container is for web pages only
    assertNull(openDeepLink("qruntime://open?action=web&url=file%3A%2F%2F%2Fsdcard%2Fnews.html"));
  }

  @Test
  public void failedStepShowsErrorAndRetryRestartsTheLaunch() throws Exception {
    signIn();
    CocosRuntimeActivity activity =
        start(openDeepLink("qruntime://open?action=game&cocos=1&platform=android&app_id=g404")).get();
    TextView error = activity.findViewById(R.id.cocos_loading_error);
    waitFor("error", () -> error.getVisibility() == View.VISIBLE);
    assertEquals("获取游戏信息失败", error.getText().toString());
    assertEquals(1, server.cocos().getGameInfoRequests("g404"));

    // The click resets the screen synchronously: the error hides and the tip returns to "开始"
    // before the new request finishes, which is why these are asserted before waiting.
    activity.findViewById(R.id.cocos_loading_retry).performClick();
    assertEquals(View.GONE, error.getVisibility());
    assertEquals("开始", ((TextView) activity.findViewById(R.id.cocos_loading_tip)).getText().toString());
    waitFor("second error", () -> error.getVisibility() == View.VISIBLE);
    // Two requests show that retry restarts the launch from the info request rather than reusing
    // the failed answer.
    assertEquals(2, server.cocos().getGameInfoRequests("g404"));
  }

  @Test
  public void gameInfoAnswerWithoutDataShowsTheError() throws Exception {
    signIn();
    // The answer for "g1003" has no data, and the activity treats that like a failed request, with
    // the same message.
    CocosRuntimeActivity activity =
        start(openDeepLink("qruntime://open?action=game&cocos=1&platform=android&app_id=g1003")).get();
    TextView error = activity.findViewById(R.id.cocos_loading_error);
    waitFor("error", () -> error.getVisibility() == View.VISIBLE);
    assertEquals("获取游戏信息失败", error.getText().toString());
  }

  @Test
  public void gameCallsTheAppsGameBridgeThroughCustomCommands() throws Exception {
    CocosRuntimeActivity activity = runGame("g1001").get();

    // The command name comes first and a JSON argument second. The reply finishes at once, and its
    // first data item is JSON whose boolean "data" says whether the bridge has that method.
    JNI.CommandReply has = JNI.callCustomCommand("hasNativeMethod", "{\"data\":{\"name\":\"GameBridge.setStatusBar\"}}");
    assertTrue(has.finished);
    assertTrue(new JSONObject(has.data.get(0)).getBoolean("data"));
    JNI.CommandReply missing = JNI.callCustomCommand("hasNativeMethod", "{\"data\":{\"name\":\"GameBridge.saveLevel\"}}");
    assertFalse(new JSONObject(missing.data.get(0)).getBoolean("data"));

    JNI.CommandReply bar = JNI.callCustomCommand("GameBridge.setStatusBar", "{\"data\":{\"status_bg_color\":\"#FF3366\"}}");
    // The status bar is changed on the main thread, so the looper is idled before the window
    // colour is read.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(new JSONObject(bar.data.get(0)).getBoolean("data"));
    assertEquals(Color.parseColor("#FF3366"), activity.getWindow().getStatusBarColor());

    JNI.CommandReply dialog = JNI.callCustomCommand("GameBridge.showDialog",
        "{\"data\":{\"title\":\"领取奖励\",\"confirm\":\"领取\",\"data\":\"gift-7\"}}");
    shadowOf(Looper.getMainLooper()).idle();
    // A dialog command stays unfinished until the user presses a button.
    assertFalse(dialog.finished);
    ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(dialog.finished);
    JSONObject answer = new JSONObject(dialog.data.get(0));
    // A confirm press answers with action "confirm" and returns the "data" given when the dialog
    // was opened.
    assertEquals("confirm", answer.getString("action"));
    assertEquals("gift-7", answer.getString("data"));
  }

  @Test
  public void gameExitFinishesTheActivityAndRestartsItsProcess() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    ActivityController<CocosRuntimeActivity> game = runGame("g1001");
    CocosRuntimeActivity activity = game.get();

    // An exit request whose extra is non-empty leaves the activity open; only the empty extra
    // below finishes it.
    JNI.queryExit("{\"win\":1}");
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(activity.isFinishing());

    JNI.queryExit("");
    waitFor("finish", activity::isFinishing);
    // Finishing the game starts DaemonService.
    assertEquals(DaemonService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

    ProcessExit exit = null;
    try {
      // Destroying the activity ends the process, and the ProcessExit may arrive wrapped in other
      // exceptions.
      game.pause().stop().destroy();
    } catch (Throwable t) {
      // The cause chain is walked until a ProcessExit is found; if none is found, `exit` stays
      // null and the next line fails the test.
      for (Throwable cause = t; cause != null && exit == null; cause = cause.getCause()) {
        exit = cause instanceof ProcessExit ? (ProcessExit) cause : null;
      }
    }
    assertEquals(0, exit.status);
    // The restart broadcast is sent after a delay, so the looper is advanced by 500 ms before
    // checking for "<process name>.PROCESS_RESTART".
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    String restart = ProcessUtils.getProcessName(app) + ".PROCESS_RESTART";
    assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> restart.equals(i.getAction())));
  }

  @Test
  public void gameProcessAsksTheApiHostForTheGame() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // a fresh ":cocos1" process: its application part sets the game API's URLs
    GameApi.setGTokenUrl(null);
    GameApi.setGameInfoUrl(null);
    setStatic(ProcessUtils.class, "sProcessName", app.getPackageName() + ":cocos1");
    CocosApplication gameProcess = new CocosApplication();
    // attachBaseContext comes before onCreate, as Android calls them.
    gameProcess.attachBaseContext(app);
    gameProcess.onCreate();
    // The cached name is cleared so the rest of the test no longer runs as ":cocos1".
    setStatic(ProcessUtils.class, "sProcessName", null);

    runGame("g1001");
    assertEquals(1, server.cocos().getGameInfoRequests("g1001"));
  }

  @Test
  public void registeredIdleGameProcessIsPickedThenAFreshOne() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // code running in game process ":cocos1" registers it with the main process
    setStatic(ProcessUtils.class, "sProcessName", app.getPackageName() + ":cocos1");
    GameWorkApp work = new GameWorkApp();
    work.attachBaseContext(app);
    // Starting GameWorkApp as ":cocos1" registers that idle game process with the main process.
    work.onCreate();
    // Back under the main process name, openCocosGame picks a game process.
    setStatic(ProcessUtils.class, "sProcessName", app.getPackageName());

    Bundle launch = new Bundle();
    launch.putString("app_id", "g1001");
    launch.putString("g_token", "g-1");
    CocosStackManager.getInstance().openCocosGame(app, launch);
    Intent warm = shadowOf(app).getNextStartedActivity();
    assertEquals(CocosStackActivity1.class.getName(), warm.getComponent().getClassName());
    // The launch bundle's "g_token" reaches the game activity as a GToken parcelable under
    // "gtoken".
    assertEquals("g-1", ((com.norvarel.qu.open.cocos.request.model.GToken) warm.getParcelableExtra("gtoken")).getGToken());

    // Creating CocosStackActivity1 makes that process busy, so the next launch goes to a fresh
    // one, CocosStackActivity2.
    Robolectric.buildActivity(CocosStackActivity1.class, warm).create();
    CocosStackManager.getInstance().openCocosGame(app, launch);
    assertEquals(CocosStackActivity2.class.getName(),
        shadowOf(app).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void secondGameOpenedInABusyGameProcessOpensInAnotherProcess() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // game process ":cocos2" registers with the main process and runs a game
    setStatic(ProcessUtils.class, "sProcessName", app.getPackageName() + ":cocos2");
    GameWorkApp work = new GameWorkApp();
    work.attachBaseContext(app);
    work.onCreate();
    Intent game = new Intent(app, CocosStackActivity2.class).putExtra("app_id", "g1001");
    // The first create runs a game, so this game process is now busy.
    Robolectric.buildActivity(CocosStackActivity2.class, game).create();

    // a second game started there is handed to the main process, then that process exits
    try {
      // A second game in the busy process is handed back to the main process, and the process then
      // exits; that exit surfaces as a RuntimeException and is ignored here.
      Robolectric.buildActivity(CocosStackActivity2.class, game).create();
    } catch (RuntimeException processExit) {
    }
    // The handed-off game is started in the other stack activity, CocosStackActivity1.
    assertEquals(CocosStackActivity1.class.getName(),
        shadowOf(app).getNextStartedActivity().getComponent().getClassName());
  }
}
