/*
 * Tests LoginUiService and LoginUiHelper against the stub server, with a subscriber on the default
 * EventBus collecting the type of every LoginEvent. The tests cover four things: sign-in from the
 * login page, including finishing activities and merging the profile; sign-out, which clears the
 * user and saved resource and restarts the launcher; opening agreement pages by type; and session
 * refresh, which syncs only a session the server recognises.
 */
package com.norvarel.game.words.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.norvarel.framework.core.service.ServiceManager;
import com.norvarel.framework.core.utils.PreferenceUtil;
import com.norvarel.game.words.AppContext;
import com.norvarel.game.words.AppTest;
import com.norvarel.game.words.GameApplication;
import com.norvarel.game.words.launcher.LauncherActivity;
import com.norvarel.game.words.main.MainActivity;
import com.norvarel.game.words.preference.PreferenceHelper;
import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.biz.login.ui.LoginActivity;
import com.norvarel.open.biz.login.ui.LoginUiHelper;
import com.norvarel.open.biz.login.ui.LoginUiService;
import com.norvarel.open.qbase.account.AccountHelper;
import com.norvarel.open.qbase.account.LoginEvent;
import com.norvarel.qu.open.Const;
import com.norvarel.qu.open.single.activity.QRuntimeWebActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoginUiBridgeTest extends AppTest {

  /**
   * Records each LoginEvent type in the order it is posted. One instance is registered before each
   * test and unregistered after it, so a subscriber from an earlier test never receives later
   * events.
   */
  public static class Events {
    final List<Integer> types = new ArrayList<>();

    @Subscribe
    public void onLogin(LoginEvent event) {
      types.add(event.type);
    }
  }

  private final Events events = new Events();
  private Application app;

  @Before
  public void listen() {
    app = RuntimeEnvironment.getApplication();
    EventBus.getDefault().register(events);
  }

  @After
  public void stopListening() {
    EventBus.getDefault().unregister(events);
  }

  /**
   * Looks the service up on every call instead of caching it.
   */
  private static LoginUiService service() {
    return ServiceManager.getService(LoginUiService.class);
  }

  @Test
  public void signInClosesMainPostsTheEventAndMergesTheProfile() throws Exception {
    signIn();
    GameApplication.getInstance().getCompositePreloader().getGameStartPreloader().load();
    waitFor("game start info", () -> !AppContext.getInstance().getTabConfig().tabs.isEmpty());
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Clears the saved user after MainActivity is up, so the sign-in below starts from a
    // signed-out state.
    AccountHelper.saveUser(UserModel.EMPTY);

    Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
    LoginUiHelper.getInstance().openLogin(caller, "default_login", true);
    // Builds the login page from the intent that openLogin started on the caller, so it gets the
    // same extras.
    Activity loginPage = Robolectric.buildActivity(LoginActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    waitFor("signed in", () -> events.types.contains(LoginEvent.LOGIN));
    // A completed sign-in must finish both the main screen and the login page.
    assertTrue(main.isFinishing());
    assertTrue(loginPage.isFinishing());
    // The phone number stays null until the server profile has been merged into the saved user, so
    // its presence marks the merge.
    waitFor("profile merged", () -> AccountHelper.getUser().getPhone() != null);
    UserModel user = AccountHelper.getUser();
    Map<String, Object> stored = server.findUser(user.getToken());
    assertEquals(stored.get("user_id"), user.getUserId());
    assertEquals("138****5521", user.getPhone());
    assertTrue(user.isBindPhone());
    assertFalse(user.isBindWechat());
    assertEquals(1, user.getSex());
  }

  @Test
  public void signOutClearsTheUserAndRestartsTheLauncher() throws Exception {
    signIn();
    // Saves a resource value first so that clearing it can be seen: logout must leave an empty
    // string, not null.
    PreferenceHelper.save(app, "welcome_back");
    service().logout(app);
    assertFalse(AccountHelper.isLogin());
    // Logout must be the first event recorded in this test.
    assertEquals(Integer.valueOf(LoginEvent.LOGOUT), events.types.get(0));
    assertEquals("", PreferenceUtil.getString(app, PreferenceHelper.KEY_RESOURCE, null));
    Intent next = shadowOf(app).getNextStartedActivity();
    assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
  }

  @Test
  public void agreementsOpenByTypeInTheWebView() throws Exception {
    // For type 2 the given URL is ignored and a fixed contract page opens. For type 9, checked
    // next, the given URL is used as is.
    service().openAgreement(app, 2, "https://ignored.example/");
    Intent page = shadowOf(app).getNextStartedActivity();
    assertEquals(QRuntimeWebActivity.class.getName(), page.getComponent().getClassName());
    assertEquals("https://wap.cmpassport.com/resources/html/contract.html", page.getStringExtra(Const.WEBVIEW_URL));
    service().openAgreement(app, 9, "https://help.example/terms.html");
    assertEquals("https://help.example/terms.html", shadowOf(app).getNextStartedActivity().getStringExtra(Const.WEBVIEW_URL));
  }

  @Test
  public void refreshSessionSyncsTheUserWithTheServer() throws Exception {
    UserModel user = signIn();
    // Before the refresh the user is new. Afterwards the server must store is_new_user as false,
    // save the new-user resource and record exactly one launch report.
    assertTrue(user.isNewUser());
    service().refreshSession(app);
    waitFor("resource saved", () -> PreferenceUtil.getString(app, PreferenceHelper.KEY_RESOURCE, null) != null);
    assertEquals("new_user_guide", PreferenceUtil.getString(app, PreferenceHelper.KEY_RESOURCE, null));
    assertEquals(false, server.findUser(user.getToken()).get("is_new_user"));
    waitFor("launch report", () -> server.getLaunchReports().size() == 1);

    // a session whose sign-in the server does not know is not synced
    PreferenceHelper.save(app, "kept");
    // Same token, but with a request_code the server does not know. This refresh must neither
    // overwrite "kept" nor add a second launch report.
    AccountHelper.saveUser(new com.google.gson.Gson().fromJson(
        "{\"token\":\"" + user.getToken() + "\",\"request_code\":\"stale\"}", UserModel.class));
    service().refreshSession(app);
    // Sleeps 300 ms and then runs one waitFor pass, so that a late answer would have had time to
    // arrive before the checks.
    Thread.sleep(300);
    waitFor("answer", () -> true);
    assertEquals("kept", PreferenceUtil.getString(app, PreferenceHelper.KEY_RESOURCE, null));
    assertNotEquals(2, server.getLaunchReports().size());
  }
}
