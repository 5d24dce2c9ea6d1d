/*
 * Drives the launcher screen end to end on Robolectric against the stub server from AppTest,
 * starting it with a home-screen intent and, in most tests, answering the privacy dialog it shows.
 * The tests cover a first start that signs in quietly, agreement reporting the launch and opening
 * the main screen, refusal finishing with nothing reported, a game-start failure showing an
 * overlay whose retry recovers, a failed quick sign-in falling back to the login page, restoring a
 * device's earlier account, and a launch over an existing task. State carries across launches
 * within one test, so a later launch sees the sign-in and privacy flag an earlier one stored.
 */
package com.norvarel.game.words.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norvarel.game.words.AppTest;
import com.norvarel.framework.core.utils.PreferenceUtil;
import com.norvarel.game.words.R;
import com.norvarel.game.words.constant.PreferenceKeys;
import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.biz.login.ui.LoginActivity;
import com.norvarel.game.words.main.MainActivity;
import com.norvarel.open.qbase.account.AccountHelper;
import com.norvarel.qu.open.single.utils.PropertyUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class LauncherActivityTest extends AppTest {

  /**
   * The action and category of a home-screen icon tap, so the launcher is reached the way the
   * system would reach it.
   */
  private static Intent launcherIntent() {
    return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
  }

  private LauncherActivity launch() {
    // setup() runs the activity through create, start, resume and visible, so its start-up work
    // has begun; results that arrive later are awaited with waitFor.
    return Robolectric.buildActivity(LauncherActivity.class, launcherIntent()).setup().get();
  }

  private AlertDialog waitForPrivacyDialog() throws Exception {
    // Polls until the latest alert dialog exists and is showing, then returns that dialog.
    waitFor("privacy dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
        && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
  }

  @Test
  public void freshStartSignsInAndAgreeingReportsTheLaunch() throws Exception {
    LauncherActivity activity = launch();
    AlertDialog dialog = waitForPrivacyDialog();
    // Sign-in is already done while the dialog is still open, before any choice is made.
    assertTrue(AccountHelper.isLogin());

    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Agreeing sends one launch report whose user_id matches the account signed in above, stores
    // the privacy property as "true", finishes the launcher and starts the main screen.
    waitFor("launch report", () -> server.getLaunchReports().size() == 1);
    assertEquals(AccountHelper.getUserId(), server.getLaunchReports().get(0).get("user_id"));
    assertEquals("true", PropertyUtil.getProperty(activity, "system", "privacy"));
    assertTrue(activity.isFinishing());
    assertEquals(MainActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void refusingPrivacyFinishesWithoutReport() throws Exception {
    LauncherActivity activity = launch();
    waitForPrivacyDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    // Drains pending main-thread work so the refusal's finish has run before the checks.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.isFinishing());
    // Refusal leaves the privacy property unset (null), not "false".
    assertEquals(null, PropertyUtil.getProperty(activity, "system", "privacy"));
    // Gives any report already in flight time to reach the stub server, so the empty check below
    // would catch it.
    Thread.sleep(200);
    assertTrue(server.getLaunchReports().isEmpty());
  }

  @Test
  public void signedInResumeShowsErrorOverlayAndRetryClearsIt() throws Exception {
    launch();
    waitForPrivacyDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitFor("first launch report", () -> server.getLaunchReports().size() == 1);

    // The first launch above stored sign-in and consent; this second launch is answered in no
    // dialog and, with game start failing with 503, must reach the error overlay.
    server.failGameStart(503);
    final LauncherActivity activity = launch();
    waitFor("error overlay", () -> activity.findViewById(R.id.error_tv) != null);
    TextView error = activity.findViewById(R.id.error_tv);
    View overlay = (View) error.getParent();
    // The overlay is the error text's parent and must be a view of its own rather than the decor
    // view, so hiding it on retry leaves the window in place.
    assertNotSame(activity.getWindow().getDecorView(), overlay);
    assertTrue(error.getText().toString().endsWith("(错误码:503)"));
    // The message is net_error_text, a newline, then the code suffix checked above; for 503 it
    // ends in "503)".
    assertEquals(activity.getString(R.string.net_error_text) + "\n(错误码:503)", error.getText().toString());

    // Zero clears the failure, so the retry's game start succeeds, a second report arrives and the
    // overlay goes GONE.
    server.failGameStart(0);
    activity.findViewById(R.id.retry_tv).performClick();
    waitFor("second launch report", () -> server.getLaunchReports().size() == 2);
    assertEquals(View.GONE, overlay.getVisibility());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void failedQuickSignInOpensTheLoginPageAndThenTheMainScreen() throws Exception {
    // With quick sign-in failing with 503, the launcher opens the login page instead of signing in
    // quietly, and does not finish.
    server.failQuickLogin(503);
    ActivityController<LauncherActivity> launcher =
        Robolectric.buildActivity(LauncherActivity.class, launcherIntent()).setup();
    waitFor("login page", () -> shadowOf(launcher.get()).peekNextStartedActivity() != null);
    Intent page = shadowOf(launcher.get()).getNextStartedActivity();
    assertEquals(LoginActivity.class.getName(), page.getComponent().getClassName());
    // Stopped as it would be behind the login page; it is restarted only after the page has signed
    // in.
    launcher.pause().stop();

    server.failQuickLogin(0);
    // The page is built from the intent the launcher sent; with quick sign-in working again it
    // signs in and finishes itself.
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class, page).setup().get();
    waitFor("sign-in on the page", login::isFinishing);
    assertTrue(AccountHelper.isLogin());
    assertFalse(launcher.get().isFinishing());

    // Back in front and signed in, the launcher asks for consent and, once given, reports the
    // launch and opens the main screen.
    launcher.restart().resume();
    waitForPrivacyDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitFor("launch report", () -> server.getLaunchReports().size() == 1);
    assertEquals(MainActivity.class.getName(),
        shadowOf(launcher.get()).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void aDeviceThatSignedInBeforeGetsItsAccountBackByRestore() throws Exception {
    launch();
    waitForPrivacyDialog();
    String userId = AccountHelper.getUserId();
    // The quiet first sign-in leaves HAS_LOGIN false; the restore below sets it.
    assertFalse(PreferenceUtil.getBoolean(RuntimeEnvironment.getApplication(), PreferenceKeys.HAS_LOGIN));

    // signed out: the next launch restores the device's account instead of making one
    AccountHelper.saveUser(UserModel.EMPTY);
    // With the stored user emptied, this launch must get the same user id back rather than a new
    // account.
    launch();
    waitFor("restored sign-in", AccountHelper::isLogin);
    assertEquals(userId, AccountHelper.getUserId());
    assertTrue(PreferenceUtil.getBoolean(RuntimeEnvironment.getApplication(), PreferenceKeys.HAS_LOGIN));
  }

  @Test
  public void launcherIconOnExistingTaskFinishesAtOnce() {
    ActivityController<LauncherActivity> controller =
        Robolectric.buildActivity(LauncherActivity.class, launcherIntent());
    // Not being the task root means a task already holds the app; it is set before create so
    // onCreate sees it.
    shadowOf(controller.get()).setIsTaskRoot(false);
    LauncherActivity activity = controller.create().get();
    assertTrue(activity.isFinishing());
    // The launcher finishes during create and is left unregistered from the default EventBus.
    assertFalse(org.greenrobot.eventbus.EventBus.getDefault().isRegistered(activity));
  }
}
