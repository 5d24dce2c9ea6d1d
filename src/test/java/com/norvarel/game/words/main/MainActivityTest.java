/*
 * Exercises the main screen on Robolectric after signing in and loading game start info from the
 * stub server, so the tab config is filled before any activity starts. Most tests first pass the
 * splash ad with its skip button, then check what follows: the label questionnaire and reward
 * dialog, bottom tabs built from the server config and switched by tap or by TAB_FLAG, the exit
 * dialog with its daily count kept in preferences, and the withdrawal tip. Helpers find the shown
 * tab fragment by its "tab_" tag, name it by its key_fragment_name argument and read the tab
 * icons' colours. Dialogs are found through ShadowDialog's latest dialog, so each wait looks only
 * at the most recent one.
 */
package com.norvarel.game.words.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvarel.framework.core.utils.PreferenceUtil;
import com.norvarel.game.words.AppContext;
import com.norvarel.game.words.AppTest;
import com.norvarel.game.words.GameApplication;
import com.norvarel.game.words.R;
import com.norvarel.game.words.dialog.ExitDialog;
import com.norvarel.game.words.main.bottom_tabs.BottomTabsView;
import com.norvarel.game.words.main.event.ShowWithdrawalTipsEvent;
import com.norvarel.game.words.util.ActivityUtils;
import com.norvarel.open.biz.account.UserModel;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MainActivityTest extends AppTest {

  /**
   * The account signed in before each test; the stub server's labels and reward state are looked
   * up by its id.
   */
  private UserModel user;

  @Before
  public void signInAndLoadStartInfo() throws Exception {
    user = signIn();
    // Loads game start info directly and waits for a non-empty tab list, since the main screen
    // builds its bottom tabs from it.
    GameApplication.getInstance().getCompositePreloader().getGameStartPreloader().load();
    waitFor("game start info", () -> !AppContext.getInstance().getTabConfig().tabs.isEmpty());
  }

  private MainActivity start() {
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void back(MainActivity activity) {
    // Sends a back key-down straight to onKeyDown, the path the exit dialog and the double-back
    // close are reached through.
    activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
  }

  /** Passes the splash with its skip button, once the placeholder ad shows its countdown. */
  private static void skipSplash(MainActivity activity) throws Exception {
    TextView skip = activity.findViewById(R.id.ad_splash_close);
    waitFor("splash countdown", () -> skip.getVisibility() == View.VISIBLE);
    skip.performClick();
  }

  private static Dialog waitForDialog(String what, Class<? extends Dialog> type) throws Exception {
    // Checks both type and showing state of the latest dialog; a dialog of another type shown
    // later hides an earlier one from this check.
    waitFor(what, () -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
    return ShadowDialog.getLatestDialog();
  }

  @Test
  public void splashAdCountsDownAndSkipHidesIt() throws Exception {
    MainActivity activity = start();
    View splash = activity.findViewById(R.id.ad_splash);
    TextView skip = activity.findViewById(R.id.ad_splash_close);
    waitFor("splash countdown", () -> skip.getVisibility() == View.VISIBLE);
    assertEquals(View.VISIBLE, splash.getVisibility());
    // The label is the skip text and a space, followed by the seconds left.
    assertTrue(skip.getText().toString().startsWith("跳过 "));
    // Once the countdown is visible, the splash container holds the placeholder ad view.
    assertTrue(((ViewGroup) activity.findViewById(R.id.ad_splash_view)).getChildCount() > 0);

    skip.performClick();
    // Skipping hides the splash at once, with no wait, and the bottom tabs are visible.
    assertEquals(View.GONE, splash.getVisibility());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.btv_bottom).getVisibility());
  }

  @Test
  public void splashHidesWhenTheCountdownEnds() throws Exception {
    MainActivity activity = start();
    TextView skip = activity.findViewById(R.id.ad_splash_close);
    waitFor("splash countdown", () -> skip.getVisibility() == View.VISIBLE);
    String first = skip.getText().toString();
    // each tick lands on a whole second left, so the label may show either side of it
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertTrue(skip.getText().toString().startsWith("跳过 "));
    assertFalse(first.equals(skip.getText().toString()));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_splash).getVisibility());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertEquals(View.GONE, activity.findViewById(R.id.ad_splash).getVisibility());
  }

  @Test
  public void labelsArePostedThenTheRewardDialogClaimsTodaysReward() throws Exception {
    MainActivity activity = start();
    skipSplash(activity);
    Dialog labels = waitForDialog("label questionnaire", Dialog.class);
    View submit = labels.findViewById(R.id.label_submit);
    ViewGroup questions = labels.findViewById(R.id.label_questions);
    // Submit stays disabled until both questions are answered; one answer is not enough.
    assertFalse(submit.isEnabled());
    // each question is a title and a row of answers
    ((ViewGroup) questions.getChildAt(1)).getChildAt(1).performClick();
    assertFalse(submit.isEnabled());
    ((ViewGroup) questions.getChildAt(3)).getChildAt(0).performClick();
    assertTrue(submit.isEnabled());
    submit.performClick();

    // Submitting closes the questionnaire and opens the reward dialog, an AlertDialog whose
    // positive button claims today's reward on the server.
    waitFor("reward dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
        && ShadowDialog.getLatestDialog().isShowing());
    assertFalse(labels.isShowing());
    // The server keeps the labels as a JSON string per user; the answers tapped above come out as
    // gender female and age u18.
    assertEquals("{\"gender\":\"female\",\"age\":\"u18\"}", server.getLabels(user.getUserId()));
    AlertDialog reward = (AlertDialog) ShadowDialog.getLatestDialog();
    reward.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitFor("reward claimed", () -> server.isRewardClaimed(user.getUserId()));
  }

  @Test
  public void tabsFromTheServerSwitchByTapAndByTabFlag() throws Exception {
    MainActivity activity = start();
    skipSplash(activity);
    BottomTabsView tabs = activity.findViewById(R.id.btv_bottom);
    // the server's tab keys that have a page in the app, the first one selected
    assertTrue(tabs.getChildCount() >= 2);
    // The first tab is selected and its fragment shown when the screen starts.
    assertEquals(0, tabs.getSelectIndex());
    Fragment first = shownTab(activity);
    assertNotNull(first);

    Fragment taskTab = null;
    // Taps each further tab in turn until the one keyed "task" comes up; each tap must select that
    // index and hide the first tab. The loop stops at the task tab, so tabs after it are not
    // tapped.
    for (int i = 1; i < tabs.getChildCount() && taskTab == null; i++) {
      tabs.getChildAt(i).performClick();
      assertEquals(i, tabs.getSelectIndex());
      assertTrue(first.isHidden());
      if ("task".equals(tab(shownTab(activity)))) {
        taskTab = shownTab(activity);
      }
    }
    assertNotNull(taskTab);

    // A new intent carrying a tab key under TAB_FLAG switches to that tab, here back to the first,
    // with no tap.
    activity.onNewIntent(new Intent().putExtra(MainActivity.TAB_FLAG, tab(first)));
    assertEquals(0, tabs.getSelectIndex());
    assertTrue(taskTab.isHidden());
    assertFalse(first.isHidden());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE) // the icons are drawn, so the selected one shows
  public void rebuiltTabsStillShowTheSelectedTab() throws Exception {
    MainActivity activity = start();
    skipSplash(activity);
    BottomTabsView tabs = activity.findViewById(R.id.btv_bottom);
    // Selects the second tab, then rebuilds the views; the rebuilt icons must still mark index 1
    // as selected.
    tabs.getChildAt(1).performClick();
    tabs.populateViews(); // what a change in the tabs' data runs
    // Icons load asynchronously, so this waits until both have a colour before comparing: index 0
    // unselected, index 1 selected.
    waitFor("tab icons", () -> iconColor(tabs, 0) != 0 && iconColor(tabs, 1) != 0);
    assertEquals(0xFFB0B6BE, iconColor(tabs, 0));
    assertEquals(0xFF3D7AF5, iconColor(tabs, 1));
  }

  /** The server's tab icons are plain dots: grey, blue when selected; 0 while loading. */
  private static int iconColor(BottomTabsView tabs, int index) {
    // The icon is the first child of each tab's view group.
    Drawable icon = ((ImageView) ((ViewGroup) tabs.getChildAt(index)).getChildAt(0)).getDrawable();
    return icon instanceof GradientDrawable ? ((GradientDrawable) icon).getColor().getDefaultColor() : 0;
  }

  private static String tab(Fragment fragment) {
    // The tab key the fragment was made with, such as "task", read from its arguments.
    return fragment.getArguments().getString("key_fragment_name");
  }

  private static Fragment shownTab(MainActivity activity) {
    for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
      // Only an added, visible fragment whose tag starts with "tab_" counts; null is returned when
      // none does.
      if (fragment.isAdded() && !fragment.isHidden() && fragment.getTag() != null && fragment.getTag().startsWith("tab_")) {
        return fragment;
      }
    }
    return null;
  }

  @Test
  public void backShowsTheExitRewardAndLeaveFinishes() throws Exception {
    MainActivity activity = start();
    skipSplash(activity);
    // The questionnaire opens after the splash; dismissing it lets the exit dialog become the
    // latest one.
    waitForDialog("label questionnaire", Dialog.class).dismiss();

    back(activity);
    Dialog exit = waitForDialog("exit dialog", ExitDialog.class);
    assertEquals("再玩一会儿可领取", ((TextView) exit.findViewById(R.id.exit_reward_title)).getText().toString());
    assertEquals("+100", ((TextView) exit.findViewById(R.id.exit_reward_coin)).getText().toString());
    // Showing the exit dialog stores today's date and a count of 1 under exit_intercept_times,
    // joined by an underscore.
    assertEquals(ActivityUtils.getToday() + "_1", PreferenceUtil.getString(activity, "exit_intercept_times", ""));
    // Leave finishes the activity.
    exit.findViewById(R.id.exit_leave).performClick();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void exitDialogEarnOpensTheTaskTab() throws Exception {
    MainActivity activity = start();
    skipSplash(activity);
    waitForDialog("label questionnaire", Dialog.class).dismiss();
    back(activity);
    Dialog exit = waitForDialog("exit dialog", ExitDialog.class);
    // Earn closes the dialog and switches to the task tab, which is not the first tab.
    exit.findViewById(R.id.exit_earn).performClick();
    assertFalse(exit.isShowing());
    assertEquals("task", tab(shownTab(activity)));
    assertTrue(((BottomTabsView) activity.findViewById(R.id.btv_bottom)).getSelectIndex() > 0);
  }

  @Test
  public void afterThreeExitDialogsADayBackAsksTwiceToClose() throws Exception {
    MainActivity activity = start();
    // Presetting today's count at 3 uses up the day's exit dialogs, so the first back only shows a
    // toast and a second back finishes.
    PreferenceUtil.putString(activity, "exit_intercept_times", ActivityUtils.getToday() + "_3");
    skipSplash(activity);

    back(activity);
    // The toast is posted to the main looper, so pending work is drained before checking.
    idle();
    assertTrue(ShadowToast.showedToast("再次点击关闭游戏"));
    assertFalse(activity.isFinishing());
    back(activity);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void withdrawalTipShowsUntilTappedAndStaysHiddenNextStart() throws Exception {
    MainActivity activity = start();
    skipSplash(activity);
    // Posting the event shows the tip at once, with no idling needed.
    EventBus.getDefault().post(new ShowWithdrawalTipsEvent());
    View tip = activity.findViewById(R.id.main_iv_tips);
    assertEquals(View.VISIBLE, tip.getVisibility());

    tip.performClick();
    // Tapping hides the tip and it stays hidden: the next main screen started in this test shows
    // it GONE with no event posted.
    assertEquals(View.GONE, tip.getVisibility());
    activity.finish();

    MainActivity next = start();
    skipSplash(next);
    assertEquals(View.GONE, next.findViewById(R.id.main_iv_tips).getVisibility());
    assertNotNull(next);
  }
}
