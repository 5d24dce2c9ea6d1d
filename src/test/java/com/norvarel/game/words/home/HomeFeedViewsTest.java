/*
 * Tests the home game feed: FeedContentFragment lists a category's games in a two-column staggered
 * grid of game cards, a coin card and a cocos game entry, and GameCardView and CategoryTabView are
 * also tested on their own. Each feed test adds a new fragment to a bare FragmentActivity and
 * waits for a known title to appear. It then finds cards by their visible text with find() and
 * climbs to the list's item view with card(). Taps are checked through the intent they start and
 * the adapter's item count afterwards, and the tab test also reads a preference written when a tab
 * is selected.
 */
package com.norvarel.game.words.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.game.common.utils.PrefUtil;
import com.norvarel.game.words.AppTest;
import com.norvarel.game.words.R;
import com.norvarel.game.words.home.feed.CategoryTabView;
import com.norvarel.game.words.home.feed.FeedCashView;
import com.norvarel.game.words.home.feed.FeedContentFragment;
import com.norvarel.game.words.home.feed.GameCardView;
import com.norvarel.game.words.home.model.CategoryItemModel;
import com.norvarel.game.words.home.model.GameItemModel;
import com.norvarel.game.words.ui.WebViewActivity;
import com.norvarel.open.qbase.videoplayer.QkVideoView;
import com.norvarel.qu.open.Const;
import com.norvarel.qu.open.cocos.CocosRuntimeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@Config(qualifiers = "w400dp-h2000dp")
public class HomeFeedViewsTest extends AppTest {

  /**
   * red_title is written as JSON null when redTitle is null and as a string otherwise, so an empty
   * string can be told apart from no value; the tab test shows that "" gives the red dot.
   */
  private static CategoryItemModel category(String id, String name, String redTitle) {
    return JSONUtils.toObj("{\"category_id\":\"" + id + "\",\"name\":\"" + name + "\",\"red_title\":"
        + (redTitle == null ? "null" : "\"" + redTitle + "\"") + "}", CategoryItemModel.class);
  }

  private static GameItemModel game(String json) {
    return JSONUtils.toObj(json, GameItemModel.class);
  }

  private static FeedContentFragment showFeed(FragmentActivity activity, CategoryItemModel category) {
    FeedContentFragment fragment = new FeedContentFragment();
    fragment.setCategory(category);
    // commitNow runs the transaction at once, so getView() is not null when the caller reads it.
    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    return fragment;
  }

  /**
   * Searches depth-first and returns the first TextView whose text matches exactly; null means
   * none, which tests use to show that a card has left the list.
   */
  private static TextView find(View view, String text) {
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

  private static View card(View view) {
    // Climbs parents until it reaches the direct child of the RecyclerView, the item view the
    // adapter bound; the view has to be inside a RecyclerView.
    while (!(view.getParent() instanceof RecyclerView)) {
      view = (View) view.getParent();
    }
    return view;
  }

  @Test
  public void categoryFeedShowsTwoColumnsAndTappingAGameOpensItThenDropsIt() throws Exception {
    FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    FeedContentFragment fragment = showFeed(activity, category("hot", "热门", null));
    View root = fragment.getView();
    waitFor("feed", () -> find(root, "跳一跳") != null);
    RecyclerView list = (RecyclerView) root;
    assertEquals(2, ((StaggeredGridLayoutManager) list.getLayoutManager()).getSpanCount());
    // The hot category answer has six items, the coin card among them.
    assertEquals(6, list.getAdapter().getItemCount());
    assertTrue(card(find(root, "跳一跳")) instanceof GameCardView);
    assertTrue(card(find(root, "金币大礼包")) instanceof FeedCashView);
    int[] left = new int[2];
    int[] right = new int[2];
    card(find(root, "成语接龙")).getLocationInWindow(left);
    card(find(root, "跳一跳")).getLocationInWindow(right);
    // The two cards have different x positions, which shows both columns are in use.
    assertTrue("side by side", left[0] != right[0]);

    card(find(root, "跳一跳")).performClick();
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
    assertEquals("https://h5.gamecenter.example/game/2002/index.html", opened.getStringExtra(Const.WEBVIEW_URL));
    // Moving 2100 ms ahead lets the delayed removal of the opened game run: 6 items become 5 and
    // its title is gone.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    assertEquals(5, list.getAdapter().getItemCount());
    assertNull(find(root, "跳一跳"));
  }

  @Test
  public void tappingACocosGameOpensItInTheMiniGameRuntime() throws Exception {
    FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    FeedContentFragment fragment = showFeed(activity, category("casual", "休闲", null));
    View root = fragment.getView();
    waitFor("feed", () -> find(root, "Word Blocks") != null);
    card(find(root, "Word Blocks")).performClick();
    Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    // isAssignableFrom also accepts any subclass of the runtime activity.
    assertTrue(CocosRuntimeActivity.class.isAssignableFrom(Class.forName(opened.getComponent().getClassName())));
    assertEquals("g1001", opened.getStringExtra("app_id"));
  }

  @Test
  public void coinCardClaimsItsCoinsAndLeaves() throws Exception {
    // Signed in, so the claim goes through: the card leaves, 6 items become 5, and no screen is
    // started.
    signIn();
    FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    FeedContentFragment fragment = showFeed(activity, category("hot", "热门", null));
    View root = fragment.getView();
    waitFor("feed", () -> find(root, "金币大礼包") != null);
    card(find(root, "金币大礼包")).performClick();
    waitFor("coin card removed", () -> ((RecyclerView) root).getAdapter().getItemCount() == 5);
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void specialCategoryWithNoAnswerShowsNothingWithoutCrashing() throws Exception {
    FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    // A category with an empty name; its tab is bound first so its red point can be checked after
    // the empty answer.
    CategoryItemModel special = category("new", "", null);
    CategoryTabView tab = new CategoryTabView(activity);
    tab.bind(special);
    FeedContentFragment fragment = showFeed(activity, special);
    Thread.sleep(500); // the empty answer arrives and is handled on the main looper
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    assertEquals(0, ((RecyclerView) fragment.getView()).getAdapter().getItemCount());
    assertEquals(View.INVISIBLE, tab.findViewById(R.id.native_home_category_tab_red_point).getVisibility());
  }

  @Test
  public void gameCardShowsTheGameAndPlaysItsMutedPreview() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    Uri video = Uri.parse("https://video.gamecenter.example/2001.mp4");
    // Registering media info for this Uri (5000 ms duration, no preparation delay) lets the shadow
    // media player accept it as a source.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, video), new ShadowMediaPlayer.MediaInfo(5000, 0));

    GameCardView card = new GameCardView(activity);
    activity.setContentView(card);
    card.setVisibility(View.INVISIBLE); // hidden before it has a game: nothing to pause
    card.setVisibility(View.VISIBLE);
    card.bind(new GameFeedItem(game("{\"appId\":\"2001\",\"name\":\"成语接龙\",\"desc\":\"\","
        + "\"video_addr\":\"https://video.gamecenter.example/2001.mp4\"}")));
    assertEquals("成语接龙", ((TextView) card.findViewById(R.id.native_home_card_game_name)).getText().toString());
    // An empty desc shows the fallback line, and the coin badge stays hidden.
    assertEquals("大家都在玩", ((TextView) card.findViewById(R.id.native_home_card_game_desc)).getText().toString());
    assertEquals(View.INVISIBLE, card.findViewById(R.id.native_home_card_game_coin).getVisibility());
    int width = activity.getResources().getDisplayMetrics().widthPixels;
    // half is (screen width minus 45 dp in px) shifted right by one; with a preview the box is 4:3
    // tall. E.g. width 400 px at density 1: half = 355 >> 1 = 177, height = (int) (177 ×
    // 1.3333334) = 236.
    int half = (width - (int) (45 * activity.getResources().getDisplayMetrics().density + 0.5f)) >> 1;
    assertEquals((int) (half * 1.3333334f), card.findViewById(R.id.background_container).getLayoutParams().height);

    QkVideoView player = card.findViewById(R.id.native_home_card_video);
    card.play();
    // 700 ms of looper time lets the preview prepare and start.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    assertTrue(player.isPlaying());
    assertEquals(video, player.getVideoUri());

    // Rebinding to a game with no video_addr but with a task gives a square box (height = half),
    // the task's text, a +50 coin and a stopped preview.
    card.bind(new GameFeedItem(game("{\"appId\":\"2003\",\"name\":\"数独大师\",\"desc\":\"烧脑数字游戏\","
        + "\"task\":{\"coin\":50,\"desc\":\"玩满3分钟得金币\"}}")));
    assertEquals(half, card.findViewById(R.id.background_container).getLayoutParams().height);
    assertEquals("玩满3分钟得金币", ((TextView) card.findViewById(R.id.native_home_card_game_desc)).getText().toString());
    assertEquals("+50", ((TextView) card.findViewById(R.id.native_home_card_game_coin)).getText().toString());
    assertEquals(View.VISIBLE, card.findViewById(R.id.native_home_card_game_coin).getVisibility());
    assertTrue(!player.isPlaying());
  }

  @Test
  public void categoryTabShowsSelectedStyleAndItsMarksByTheirRules() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    CategoryTabView dotTab = new CategoryTabView(activity);
    dotTab.bind(category("hot", "热门", ""));
    assertEquals(View.VISIBLE, dotTab.findViewById(R.id.native_home_category_tab_red_point).getVisibility());

    CategoryTabView flagTab = new CategoryTabView(activity);
    flagTab.bind(category("casual", "休闲", "新"));
    TextView flag = flagTab.findViewById(R.id.native_home_category_tab_new_flag);
    assertEquals(View.VISIBLE, flag.getVisibility());
    assertEquals("新", flag.getText().toString());

    flagTab.setSelected(true);
    TextView title = flagTab.findViewById(R.id.native_home_category_tab_title);
    // The selected style is a bold title in 0xFF303030 with the flag hidden, and selecting stores
    // a time under "_Last_show_redpoint_casual".
    assertEquals(0xFF303030, title.getCurrentTextColor());
    assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
    assertEquals(View.GONE, flag.getVisibility());
    assertTrue(PrefUtil.get("_Last_show_redpoint_casual", 0L) > 0);

    // shown within the last 7 days: no mark when it is unselected again
    CategoryTabView again = new CategoryTabView(activity);
    again.bind(category("casual", "休闲", "新"));
    assertEquals(View.INVISIBLE, again.findViewById(R.id.native_home_category_tab_new_flag).getVisibility());
    assertEquals(View.INVISIBLE, again.findViewById(R.id.native_home_category_tab_red_point).getVisibility());
    // Unselected, the title uses the lighter 0xFFB7BDBB.
    assertEquals(0xFFB7BDBB, ((TextView) again.findViewById(R.id.native_home_category_tab_title)).getCurrentTextColor());
  }
}
