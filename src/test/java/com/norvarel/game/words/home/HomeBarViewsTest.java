/*
 * Robolectric tests of home-screen views built on their own, outside their page: the title bar
 * with its rotating hot-word hint and award countdown, the recently played strip, the super link
 * card and the floating gold pig. host() puts a view into a bare Activity and runs the main
 * looper, so the view is attached and laid out before it is checked. tapSearch() and shows() read
 * what the bar opens and what it displays, and the tests compare the two. Anything timed is
 * checked by moving the main looper's clock with idleFor instead of waiting in real time.
 */
package com.norvarel.game.words.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.game.words.AppTest;
import com.norvarel.game.words.R;
import com.norvarel.game.words.home.goldp.GoldPigFloatView;
import com.norvarel.game.words.home.model.GameItemModel;
import com.norvarel.game.words.home.view.HomeTitleBar;
import com.norvarel.game.words.home.view.RecentlyLikeView;
import com.norvarel.game.words.home.view.SuperLinkView;
import com.norvarel.game.words.search.SearchActivity;
import com.norvarel.game.words.ui.WebViewActivity;
import com.norvarel.qu.open.Const;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@Config(qualifiers = "w400dp-h800dp")
public class HomeBarViewsTest extends AppTest {

  /**
   * The model is parsed from JSON as an answer would be; for appId 2002 the url is
   * .../game/2002/index.html, which the recently played test expects. A name with a quote in it
   * would break the JSON.
   */
  private static GameItemModel game(String appId, String name) {
    return JSONUtils.toObj("{\"appId\":\"" + appId + "\",\"name\":\"" + name + "\",\"desc\":\"" + name + "的介绍\","
        + "\"url\":\"https://h5.gamecenter.example/game/" + appId + "/index.html\"}", GameItemModel.class);
  }

  /** The hot word the search bar shows: the one its switcher last switched to. */
  private static boolean shows(HomeTitleBar bar, String word) {
    // A TextSwitcher holds two TextViews and flips between them, so the word is looked for in each
    // child.
    TextSwitcher switcher = bar.findViewById(R.id.text_search_hint);
    for (int i = 0; i < switcher.getChildCount(); i++) {
      if (word.equals(((TextView) switcher.getChildAt(i)).getText().toString())) {
        return true;
      }
    }
    return false;
  }

  /** Taps the search bar; the keyword the search page is opened with. */
  private static String tapSearch(HomeTitleBar bar) {
    bar.findViewById(R.id.view_search_bg).performClick();
    // Each call takes one started intent off the application's queue, so every tap is checked
    // against its own intent.
    Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
    return search.getStringExtra("keyword");
  }

  private static void layout(RecyclerView list) {
    shadowOf(Looper.getMainLooper()).idle();
    // The list is measured and laid out by hand to 800 px wide and at most 400 px high, so its
    // cells exist as children when they are counted.
    list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
    list.layout(0, 0, 800, list.getMeasuredHeight());
  }

  private static Activity host(View view) {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // WRAP_CONTENT height keeps the view at its natural height at the top of the window.
    activity.setContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  @Test
  public void titleBarRotatesTheFirstFiveHotWordsAndSearchesTheShownOne() throws Exception {
    HomeTitleBar bar = new HomeTitleBar(RuntimeEnvironment.getApplication(), null);
    host(bar);
    bar.loadHotWords();
    waitFor("first hot word", () -> shows(bar, "赛车"));
    assertEquals("赛车", tapSearch(bar));
    // a second load keeps a single rotation: one word every 3 s, through the first five only
    bar.loadHotWords();
    // The sleep gives the second answer time to arrive before idle runs what it posted.
    Thread.sleep(300);
    shadowOf(Looper.getMainLooper()).idle();
    List<String> shown = new ArrayList<>();
    for (int i = 0; i < 5; i++) {
      // Each 3000 ms step moves the rotation one word on; the word the search page opens with must
      // be one the bar shows, so the search always follows what is displayed.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
      String word = tapSearch(bar);
      assertTrue(word, shows(bar, word));
      shown.add(word);
    }
    assertEquals("[钓鱼, 三国, 消除, 赛车, 传奇]", shown.toString());
  }

  @Test
  public void titleBarStopsRotatingWhenItsPageIsDestroyed() throws Exception {
    ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
    HomeTitleBar bar = new HomeTitleBar(page.get(), null);
    page.get().setContentView(bar);
    bar.loadHotWords();
    waitFor("first hot word", () -> shows(bar, "赛车"));
    // The page is taken through pause, stop and destroy; the one turn already posted can still
    // run.
    page.pause().stop().destroy();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000)); // the turn already queued
    // nothing left queued: the hot-word rotation no longer holds the page
    assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
  }

  @Test
  public void awardButtonCountsDownAndShowsThePopup() throws Exception {
    HomeTitleBar bar = new HomeTitleBar(RuntimeEnvironment.getApplication(), null);
    host(bar);
    TextView award = bar.findViewById(R.id.view_award_bg);
    // The pattern accepts 01:02:00 through 01:02:09, leaving room for startup time; two seconds
    // later the text may read 01:01:xx or 01:02:xx.
    waitFor("countdown", () -> award.getText().toString().matches("01:02:0\\d"));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    assertTrue(award.getText().toString().matches("01:0[12]:\\d\\d"));

    bar.findViewById(R.id.view_award_click).performClick();
    PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    assertNotNull(popup);
    assertTrue(popup.isShowing());
    TextView coin = popup.getContentView().findViewById(R.id.award_popup_coin);
    assertEquals("+100", coin.getText().toString());
    // At this point the popup's claim button is disabled.
    assertTrue(!popup.getContentView().findViewById(R.id.award_popup_button).isEnabled());
  }

  @Test
  public void recentlyPlayedShowsFourCellsOpensATappedGameAndMovesItFirst() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    RecentlyLikeView view = new RecentlyLikeView(app);
    host(view);
    List<GameItemModel> recent = new ArrayList<>();
    recent.add(game("2001", "成语接龙"));
    recent.add(game("2002", "跳一跳"));
    // Only two games are given, yet four cells are shown: the other two are placeholders, and the
    // more link stays hidden.
    view.setRecentlyLikeDatas(recent);
    shadowOf(Looper.getMainLooper()).idle();
    RecyclerView cells = view.findViewById(R.id.vrl_rv);
    layout(cells);
    assertEquals(4, cells.getChildCount());
    assertEquals(View.GONE, view.findViewById(R.id.vrl_text_more).getVisibility());

    // a placeholder takes no tap
    cells.getChildAt(3).performClick();
    assertNull(shadowOf(app).getNextStartedActivity());

    // Tapping the second game opens its url in WebViewActivity and moves it to the front; the list
    // is laid out again before its order is read.
    cells.getChildAt(1).performClick();
    Intent opened = shadowOf(app).getNextStartedActivity();
    assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
    assertEquals("https://h5.gamecenter.example/game/2002/index.html", opened.getStringExtra(Const.WEBVIEW_URL));
    layout(cells);
    assertEquals("跳一跳", ((TextView) cells.getChildAt(0).findViewById(R.id.rl_text_name)).getText().toString());
    assertEquals("成语接龙", ((TextView) cells.getChildAt(1).findViewById(R.id.rl_text_name)).getText().toString());
  }

  @Test
  public void superLinkShowsTheGameAndHandsOnTheClick() throws Exception {
    SuperLinkView view = new SuperLinkView(RuntimeEnvironment.getApplication());
    host(view);
    AtomicReference<GameItemModel> clicked = new AtomicReference<>();
    // The method reference stores the model the view hands on, and assertSame checks that it is
    // the very object passed to setDatas.
    view.setOnClickAction(clicked::set);
    GameItemModel game = game("2005", "赛车大亨");
    view.setDatas(game);
    assertEquals("赛车大亨", ((TextView) view.findViewById(R.id.vs_text_title)).getText().toString());
    assertEquals("赛车大亨的介绍", ((TextView) view.findViewById(R.id.vs_text_desc)).getText().toString());
    view.findViewById(R.id.vs_rl_root).performClick();
    assertSame(game, clicked.get());
  }

  @Test
  public void goldPigBobsAndShowsTheCoinsFromEitherConstructor() throws Exception {
    // Both constructors go through the same checks, so each must build the same children and
    // behave the same way.
    for (GoldPigFloatView pig : new GoldPigFloatView[] {
        new GoldPigFloatView(RuntimeEnvironment.getApplication()),
        new GoldPigFloatView(RuntimeEnvironment.getApplication(), null)}) {
      assertEquals("领取", ((TextView) pig.findViewById(R.id.text_btn)).getText().toString());
      pig.showFloatCoinWithPop(3f);
      assertEquals("3.0", ((TextView) pig.findViewById(R.id.text_float_coin)).getText().toString());
      assertEquals(View.VISIBLE, pig.findViewById(R.id.img_pop).getVisibility());
      pig.setY(100);
      pig.startFloatAnimation();
      // A non-null getAnimation means a view Animation is attached; stopping it also hides the pop
      // bubble.
      assertNotNull(pig.getAnimation());
      pig.stopFloatAnimation();
      assertEquals(View.INVISIBLE, pig.findViewById(R.id.img_pop).getVisibility());
    }
  }
}
