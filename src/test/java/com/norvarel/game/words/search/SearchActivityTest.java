/*
 * Tests SearchActivity against the stub server. Each test opens the page through its route, with
 * an optional keyword, and types or taps as a user would. find() and children() look for views
 * inside the result list, and waitShown() moves the main looper clock for widgets that update on a
 * timer. The tests cover the hot list and history, the result grid and recommendations, empty and
 * failed searches with retry, download-install-open controls, web games and recommendation video.
 */
package com.norvarel.game.words.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.norvarel.framework.router.Router;
import com.norvarel.game.common.utils.PrefUtil;
import com.norvarel.game.words.AppTest;
import com.norvarel.game.words.R;
import com.norvarel.open.qbase.videoplayer.QkVideoView;
import com.norvarel.qu.open.Const;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The tall screen lets more of the list be laid out at once.
 */
@Config(qualifiers = "w400dp-h2400dp")
public class SearchActivityTest extends AppTest {

  /** Opens the search page by its route, as the home title bar does. */
  private SearchActivity open(String keyword) {
    // Goes through the router with a "keyword" extra only when one is given. go() must return
    // true, and the activity is built from the intent the router started, so it sees that extra.
    Application app = RuntimeEnvironment.getApplication();
    Bundle bundle = new Bundle();
    if (keyword != null) {
      bundle.putString("keyword", keyword);
    }
    assertTrue(Router.build("/Game/SearchActivity").with(bundle).go(app));
    Intent intent = shadowOf(app).getNextStartedActivity();
    return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
  }

  /** Runs the main looper with the clock moving (the download controls poll every 200 ms). */
  private static void waitShown(String what, Callable<Boolean> condition) throws Exception {
    // Gives up after 10 s of wall-clock time. Each round advances the looper clock by 100 ms and
    // then sleeps 10 ms of real time, so background work can also progress.
    long end = System.currentTimeMillis() + 10000;
    while (!condition.call()) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what);
      }
      Thread.sleep(10);
    }
  }

  private static RecyclerView list(SearchActivity activity) {
    return activity.findViewById(R.id.search_list);
  }

  /** The shown TextView with exactly this text in the list, or null. */
  private static TextView text(SearchActivity activity, String text) {
    return find(list(activity), text);
  }

  /**
   * Depth-first, in child order. Any view that is not VISIBLE is skipped together with its whole
   * subtree, so text under a hidden parent counts as absent.
   */
  private static TextView find(View view, String text) {
    if (view.getVisibility() != View.VISIBLE) {
      return null;
    }
    if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
      return (TextView) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        TextView found = find(((ViewGroup) view).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /**
   * Starts from the list's current children, so only item views that are attached count.
   */
  private static <T extends View> List<T> children(SearchActivity activity, Class<T> type) {
    List<T> found = new ArrayList<>();
    RecyclerView list = list(activity);
    for (int i = 0; i < list.getChildCount(); i++) {
      collect(list.getChildAt(i), type, found);
    }
    return found;
  }

  /**
   * Stops descending at a match, so a view of the same type nested inside a match is not
   * collected.
   */
  private static <T extends View> void collect(View view, Class<T> type, List<T> into) {
    if (type.isInstance(view)) {
      into.add(type.cast(view));
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collect(((ViewGroup) view).getChildAt(i), type, into);
      }
    }
  }

  /**
   * Calling onEditorAction with IME_ACTION_SEND fires the field's editor-action listener as the
   * keyboard's send key would.
   */
  private static void typeAndSend(SearchActivity activity, String keyword) {
    EditText input = activity.findViewById(R.id.search_keyword);
    input.setText(keyword);
    input.onEditorAction(EditorInfo.IME_ACTION_SEND);
  }

  @Test
  public void emptyKeywordShowsHotListAndHistoryAndClearEmptiesHistory() throws Exception {
    // With no keyword the page shows the hot list, and no history section while history is empty.
    SearchActivity activity = open(null);
    waitFor("hot list", () -> text(activity, "热门游戏") != null);
    assertNotNull(text(activity, "烈焰传奇"));
    assertNotNull(text(activity, "热门搜索"));
    assertNull(text(activity, "搜索历史"));

    // Tapping a hot word searches for it and fills the input with that word.
    text(activity, "赛车").performClick();
    waitFor("results of the hot word", () -> text(activity, "共找到相关结果1个") != null);
    assertEquals("赛车", ((EditText) activity.findViewById(R.id.search_keyword)).getText().toString());

    // Sending an empty keyword returns to the hot view, which now also shows history because a
    // word has been searched.
    typeAndSend(activity, "");
    waitFor("history", () -> text(activity, "搜索历史") != null);
    assertNotNull(text(activity, "热门游戏"));
    text(activity, "清除").performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(text(activity, "搜索历史"));
    // Clearing empties the stored history string as well.
    assertEquals("", PrefUtil.getString("my_search_key"));
  }

  @Test
  public void historyShowsTheLatestTenKeywords() throws Exception {
    // Eleven keywords are stored. w1 through w10 must show, and w11, the eleventh, must not.
    PrefUtil.putString("my_search_key", "w1,w2,w3,w4,w5,w6,w7,w8,w9,w10,w11");
    SearchActivity activity = open(null);
    waitFor("history", () -> text(activity, "搜索历史") != null);
    assertNotNull(text(activity, "w10"));
    assertNull(text(activity, "w11"));
  }

  @Test
  public void sendingAKeywordShowsTheResultGridAndFewHitsAddRecommendations() throws Exception {
    SearchActivity activity = open(null);
    waitFor("hot list", () -> text(activity, "热门游戏") != null);

    typeAndSend(activity, "消除");
    waitFor("results", () -> text(activity, "共找到相关结果2个") != null);
    View first = text(activity, "星星消除大作战");
    View second = text(activity, "水果消除传说");
    // The same window y with a different x shows the two hits side by side in two columns.
    int[] a = new int[2];
    int[] b = new int[2];
    first.getLocationInWindow(a);
    second.getLocationInWindow(b);
    assertEquals("two columns side by side", a[1], b[1]);
    assertTrue(a[0] != b[0]);
    assertNotNull(text(activity, "更多游戏"));
    // 2 hits are under the default threshold of 10 (the server sends none)
    assertNotNull(text(activity, "你可能喜欢"));
    // Four recommendation cards are expected.
    assertEquals(4, children(activity, ViewSearchRecommend.class).size());
    assertNotNull(text(activity, "球球大作战"));
  }

  @Test
  public void hotListAnsweringAfterTheResultsLeavesThemShown() throws Exception {
    // The hot list answer is held until after the results are shown. Then 25 rounds of a 20 ms
    // sleep plus an idle, about 500 ms in all, let the late answer arrive, and it must not replace
    // the results.
    server.holdHot(true);
    SearchActivity activity = open(null);
    typeAndSend(activity, "消除");
    waitFor("results", () -> text(activity, "共找到相关结果2个") != null);
    server.holdHot(false);
    for (int i = 0; i < 25; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertNotNull(text(activity, "共找到相关结果2个"));
    assertNull(text(activity, "热门游戏"));
  }

  @Test
  public void recommendationVideoAreaTakesTheVideoShape() throws Exception {
    SearchActivity activity = open(null);
    waitFor("hot list", () -> text(activity, "热门游戏") != null);
    typeAndSend(activity, "传奇");
    waitFor("recommendations", () -> children(activity, ViewSearchRecommend.class).size() == 4);
    // Only these two named cards are checked; the other cards' shapes are not asserted.
    for (ViewSearchRecommend card : children(activity, ViewSearchRecommend.class)) {
      View area = card.findViewById(R.id.bg_container);
      if (find(card, "球球大作战") != null) { // 720x1280
        assertTrue(area.getHeight() > area.getWidth());
      } else if (find(card, "农场物语") != null) { // 1280x720
        assertTrue(area.getHeight() < area.getWidth());
      }
    }
  }

  @Test
  public void manyHitsShowNoRecommendations() throws Exception {
    SearchActivity activity = open(null);
    waitFor("hot list", () -> text(activity, "热门游戏") != null);
    typeAndSend(activity, "游戏");
    // Twelve hits is above the threshold, so no recommendation section appears.
    waitFor("results", () -> text(activity, "共找到相关结果12个") != null);
    assertNull(text(activity, "你可能喜欢"));
  }

  @Test
  public void noHitsOrFailureShowTheEmptyItemAndRetrySearchesAgain() throws Exception {
    SearchActivity activity = open(null);
    waitFor("hot list", () -> text(activity, "热门游戏") != null);

    typeAndSend(activity, "不存在的游戏名");
    waitFor("empty item", () -> text(activity, "没有找到相关游戏") != null);
    assertNotNull(text(activity, "大家都在搜"));
    assertNotNull(text(activity, "你可能喜欢"));

    // A 500 makes the next search fail, which must show the network error and drop the hint
    // section. failSearch(0) below lets searches succeed again.
    server.failSearch(500);
    text(activity, "开心消消乐").performClick();
    waitFor("failure", () -> text(activity, activity.getString(R.string.net_error_text)) != null);
    assertNull(text(activity, "大家都在搜"));

    server.failSearch(0);
    // Retry searches the last keyword again, so its single hit appears.
    text(activity, "重试").performClick();
    waitFor("results on retry", () -> text(activity, "共找到相关结果1个") != null);
    assertNotNull(text(activity, "开心消消乐"));
  }

  @Test
  public void downloadControlDownloadsInstallsAndOpens() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    SearchActivity activity = open("钓鱼");
    // The download control updates on a timer, so the looper clock has to move for its label to
    // change.
    waitShown("download label", () -> text(activity, "下载") != null);

    text(activity, "下载").performClick();
    waitShown("install label", () -> text(activity, "安装") != null);
    // The label changes to install only after a non-empty file is in place.
    assertTrue(SearchGameHelper.getDownloadedFile(app, "http://127.0.0.1:18080/apk/fishing.apk").length() > 0);

    text(activity, "安装").performClick();
    Intent install = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals("application/vnd.android.package-archive", install.getType());

    PackageInfo info = new PackageInfo();
    info.packageName = "com.crazy.fishing";
    shadowOf(app.getPackageManager()).installPackage(info);
    // Registers a launcher activity for the package; only then does the control's label change to
    // open.
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.crazy.fishing");
    ResolveInfo launcher = new ResolveInfo();
    launcher.activityInfo = new ActivityInfo();
    launcher.activityInfo.packageName = "com.crazy.fishing";
    launcher.activityInfo.name = "com.crazy.fishing.Main";
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, launcher);
    waitShown("open label", () -> text(activity, "打开") != null);

    text(activity, "打开").performClick();
    Intent opened = shadowOf(app).getNextStartedActivity();
    assertEquals("com.crazy.fishing", opened.getComponent().getPackageName());
  }

  @Test
  public void webGameResultShowsDownloadAndOpensItsPage() throws Exception {
    SearchActivity activity = open("数独");
    waitFor("result", () -> text(activity, "数独大师") != null);
    View cell = list(activity).findContainingItemView(text(activity, "数独大师"));
    // For a web game, the download label opens the game's page instead of downloading.
    waitShown("download label", () -> find(cell, "下载") != null);
    find(cell, "下载").performClick();
    Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals("https://h5.gamecenter.example/game/1012/index.html", page.getStringExtra(Const.WEBVIEW_URL));
  }

  @Test
  public void shownRecommendationStartsItsMutedVideo() throws Exception {
    // Registers a duration for the first card's video so the shadow media player can prepare it.
    Uri video = Uri.parse("https://video.gamecenter.example/1010.mp4");
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), video),
        new ShadowMediaPlayer.MediaInfo(5000, 0));
    SearchActivity activity = open(null);
    waitFor("hot list", () -> text(activity, "热门游戏") != null);
    typeAndSend(activity, "传奇");
    waitFor("recommendations", () -> children(activity, ViewSearchRecommend.class).size() == 4);

    ViewSearchRecommend card = children(activity, ViewSearchRecommend.class).get(0);
    QkVideoView player = card.findViewById(R.id.video_player);
    // No video URI is set before the list has been drawn.
    assertNull(player.getVideoUri());
    // a frame of the list is drawn
    list(activity).getViewTreeObserver().dispatchOnDraw();
    waitShown("video playing", player::isPlaying);
    assertEquals(video, player.getVideoUri());
  }

  @Test
  public void routeKeywordIsSearchedAtOnce() throws Exception {
    SearchActivity activity = open("赛车");
    waitFor("results", () -> text(activity, "共找到相关结果1个") != null);
    assertNotNull(text(activity, "王者赛车"));
    assertEquals("赛车", ((EditText) activity.findViewById(R.id.search_keyword)).getText().toString());
    // A keyword from the route is searched at once and stored in the history.
    assertFalse(PrefUtil.getString("my_search_key").isEmpty());
  }
}
