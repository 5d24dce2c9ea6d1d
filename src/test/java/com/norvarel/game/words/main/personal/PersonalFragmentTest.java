package com.norvarel.game.words.main.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvarel.framework.core.utils.ApkUtils;
import com.norvarel.game.words.AppTest;
import com.norvarel.game.words.R;
import com.norvarel.game.words.main.live_video.downloader.DownloadHelper;
import com.norvarel.game.words.main.personal.view.PersonalGameCoverView;
import com.norvarel.game.words.ui.WebViewActivity;
import com.norvarel.open.biz.account.UserModel;
import com.norvarel.qu.open.Const;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class PersonalFragmentTest extends AppTest {

  private FragmentActivity activity;
  private PersonalFragment fragment;

  private void showTab() throws Exception {
    activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    fragment = new PersonalFragment();
    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    waitFor("profile and games", () -> text(R.id.tv_badge_count).equals("3枚") && list().getAdapter().getItemCount() == 4);
    layout();
  }

  private RecyclerView list() {
    return fragment.getView().findViewById(R.id.personal_recyclerview);
  }

  private void layout() {
    View root = fragment.getView();
    root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 720, 6000);
  }

  private String text(int id) {
    return ((TextView) fragment.getView().findViewById(id)).getText().toString();
  }

  private View labelled(int groupId, String label) {
    GridLayout grid = fragment.getView().findViewById(groupId).findViewById(R.id.grid_layout);
    for (int i = 0; i < grid.getChildCount(); i++) {
      if (label.equals(((TextView) grid.getChildAt(i).findViewById(R.id.tv_name)).getText().toString())) {
        return grid.getChildAt(i);
      }
    }
    return null;
  }

  /**
   * The card of the game at this place in the server's list.
   */
  private PersonalGameCoverView card(int game) {
    return (PersonalGameCoverView) list().findViewHolderForAdapterPosition(game + 1).itemView;
  }

  private Intent nextStarted() {
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  @Test
  public void tabShowsProfileWalletGridsAndGamesAndRefreshReloads() throws Exception {
    UserModel user = signIn();
    showTab();
    assertEquals(user.getNickname(), text(R.id.tv_nickname));
    assertTrue(text(R.id.tv_packget_total).startsWith("12.50元"));
    assertEquals("今日+0.80元", text(R.id.tv_packget_today));
    assertEquals("再玩2局可提现", text(R.id.tv_memo));
    assertEquals(60, ((ProgressBar) fragment.getView().findViewById(R.id.pb_progressbar)).getProgress());
    assertEquals("3260金币", text(R.id.tv_gold_total));
    assertEquals("今日+120", text(R.id.tv_gold_today));
    assertEquals("提现", text(R.id.tv_withdraw));
    ViewGroup activities = fragment.getView().findViewById(R.id.view_activity);
    assertEquals("赚钱活动", ((TextView) activities.findViewById(R.id.tv_title)).getText().toString());
    assertEquals(3, ((GridLayout) activities.findViewById(R.id.grid_layout)).getChildCount());
    ViewGroup functions = fragment.getView().findViewById(R.id.view_func);
    assertEquals("常用功能", ((TextView) functions.findViewById(R.id.tv_title)).getText().toString());
    assertNotNull(labelled(R.id.view_func, "意见反馈"));

    server.findUser(user.getToken()).put("nickname", "改过的名字");
    ((SmartRefreshLayout) fragment.getView().findViewById(R.id.personal_refresh_layout)).autoRefresh();
    waitFor("reloaded profile", () -> text(R.id.tv_nickname).equals("改过的名字"));
  }

  @Test
  public void tapsOpenTheirUrlsByType() throws Exception {
    signIn();
    showTab();
    fragment.getView().findViewById(R.id.tv_nickname).performClick();
    Intent page = nextStarted();
    assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
    assertEquals("http://127.0.0.1:18080/pages/bind.html", page.getStringExtra(Const.WEBVIEW_URL));
    fragment.getView().findViewById(R.id.img_setting).performClick();
    assertEquals("http://127.0.0.1:18080/pages/setting.html", nextStarted().getStringExtra(Const.WEBVIEW_URL));
    fragment.getView().findViewById(R.id.img_kefu).performClick();
    assertEquals("http://127.0.0.1:18080/pages/kefu.html", nextStarted().getStringExtra(Const.WEBVIEW_URL));
    fragment.getView().findViewById(R.id.view_left).performClick();
    assertEquals("http://127.0.0.1:18080/pages/redpacket.html", nextStarted().getStringExtra(Const.WEBVIEW_URL));
    fragment.getView().findViewById(R.id.view_right).performClick();
    assertEquals("http://127.0.0.1:18080/pages/coins.html", nextStarted().getStringExtra(Const.WEBVIEW_URL));
    fragment.getView().findViewById(R.id.tv_withdraw).performClick();
    assertEquals("http://127.0.0.1:18080/pages/withdraw.html", nextStarted().getStringExtra(Const.WEBVIEW_URL));

    labelled(R.id.view_func, "意见反馈").performClick();
    assertEquals("http://127.0.0.1:18080/pages/feedback.html", nextStarted().getStringExtra(Const.WEBVIEW_URL));
    labelled(R.id.view_func, "官方网站").performClick();
    Intent browser = nextStarted();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    assertEquals(Uri.parse("http://127.0.0.1:18080/pages/site.html"), browser.getData());
    labelled(R.id.view_activity, "抽奖").performClick();
    ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(300006 & 0xffff, forResult.requestCode);
    assertEquals("http://127.0.0.1:18080/pages/lottery.html", forResult.intent.getStringExtra(Const.WEBVIEW_URL));
  }

  @Test
  public void gameCardsToastDownloadInstallOrLaunch() throws Exception {
    signIn();
    showTab();
    Application app = RuntimeEnvironment.getApplication();

    card(2).performClick();
    assertEquals("哎呀,游戏竟然不见了", ShadowToast.getTextOfLatestToast());

    // not downloaded: the game dialog, whose button downloads and installs
    card(1).performClick();
    PersonalGameDialog dialog = (PersonalGameDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals("欢乐象棋", ((TextView) dialog.findViewById(R.id.tv_app_name)).getText().toString());
    dialog.findViewById(R.id.tv_personal_download).performClick();
    waitFor("install intent", () -> {
      Intent next = shadowOf(app).peekNextStartedActivity();
      return next != null && Intent.ACTION_VIEW.equals(next.getAction());
    });
    assertEquals(ApkUtils.MIME_APK, nextStarted().getType());

    // downloaded, not installed: installs and watches, then reports installed
    String url = "http://127.0.0.1:18080/apk/fishing.apk";
    File apk = new File(DownloadHelper.getApkPath(app, url));
    Files.copy(new File("stubs/server/data/apk/fishing.apk").toPath(), apk.toPath());
    card(0).performClick();
    assertEquals(ApkUtils.MIME_APK, nextStarted().getType());
    PackageInfo info = new PackageInfo();
    info.packageName = "com.norvarel.game.fishing";
    shadowOf(app.getPackageManager()).installPackage(info);
    app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.norvarel.game.fishing")));
    waitFor("installed event", () -> server.getGameEvents().stream()
        .anyMatch(e -> "installed".equals(e.get("event")) && "a11".equals(e.get("task_sign"))));

    // installed: opens the game
    ComponentName main = new ComponentName(info.packageName, info.packageName + ".MainActivity");
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
    IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
    launcher.addCategory(Intent.CATEGORY_LAUNCHER);
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    card(0).performClick();
    assertEquals(info.packageName, nextStarted().getComponent().getPackageName());
  }
}
