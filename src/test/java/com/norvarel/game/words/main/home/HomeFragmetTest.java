/*
 * Drives HomeFragmet inside the feed harness from FeedTestBase and checks three things: the
 * recommend page plays and pauses when the fragment is hidden, the tab strip and its unread dot
 * when attention is on, and the download button's launch. Each test first sets the app config
 * through attention(), before the fragment is shown. The fragment reads that flag only through the
 * config. attentionOff resets the flag after every test so no run inherits it.
 * OpenDownloaderEvents reach this instance because FeedTestBase registers it on the default
 * EventBus before each test.
 */
package com.norvarel.game.words.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.norvarel.game.common.utils.PrefUtil;
import com.norvarel.game.words.AppContext;
import com.norvarel.game.words.R;
import com.norvarel.game.words.main.live_video.FeedTestBase;
import com.norvarel.game.words.main.live_video.downloader.DownloaderActivity;
import com.norvarel.game.words.request.model.GameStartModel;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class HomeFragmetTest extends FeedTestBase {

  private final List<OpenDownloaderEvent> opened = new ArrayList<>();

  @Subscribe
  public void onOpen(OpenDownloaderEvent event) {
    opened.add(event);
  }

  /**
   * Replaces the whole app config with a fresh model that has only attentionEnabled set. Call it
   * before show(), so the fragment is built under that value.
   */
  private static void attention(boolean enabled) {
    GameStartModel config = new GameStartModel();
    config.settings = new GameStartModel.Settings();
    config.settings.attentionEnabled = enabled;
    AppContext.getInstance().setConfig(config);
  }

  @After
  public void attentionOff() {
    attention(false);
  }

  @Test
  public void homeTabShowsRecommendPageAndHidingItPausesPlayback() throws Exception {
    attention(false);
    HomeFragmet home = new HomeFragmet();
    show(home);
    waitUntil("first video playing", () -> playing(0, VIDEO_1));
    // With attention off, the fragment_home_rl bar stays GONE. The download test turns attention
    // on and finds it shown.
    assertEquals(View.GONE, activity.findViewById(R.id.fragment_home_rl).getVisibility());

    activity.getSupportFragmentManager().beginTransaction().hide(home).commitNow();
    // Lets the hide's posted work run on the main looper before the player is checked.
    idle(50);
    assertFalse(playerOnCard(0).isPlaying());

    activity.getSupportFragmentManager().beginTransaction().show(home).commitNow();
    waitUntil("playing again", () -> playing(0, VIDEO_1));
  }

  @Test
  public void withAttentionTheTabOpensOnRecommendAndTheFollowTabClearsItsDot() throws Exception {
    signIn();
    attention(true);
    show(new HomeFragmet());
    waitUntil("first video playing", () -> playing(0, VIDEO_1));
    SmartTabLayout tabs = activity.findViewById(R.id.fragment_home_smarttab);
    // Follow comes first at tab 0 and recommend at tab 1. The pager opening on item 1 means the
    // home screen starts on recommend.
    assertEquals("关注", ((TextView) tabs.getTabAt(0).findViewById(R.id.vhft_text_title)).getText().toString());
    assertEquals("推荐", ((TextView) tabs.getTabAt(1).findViewById(R.id.vhft_text_title)).getText().toString());
    ViewPager pager = activity.findViewById(R.id.fragment_home_viewPager);
    assertEquals(1, pager.getCurrentItem());

    EventBus.getDefault().post(new AttentionDotEvent());
    View dot = tabs.getTabAt(0).findViewById(R.id.vhft_text_dot);
    assertEquals(View.VISIBLE, dot.getVisibility());

    // Stored as true first, so reading false afterwards (with a default of true) proves that
    // switching to the follow tab wrote false.
    PrefUtil.putBoolean("attention_tab_dot", true);
    pager.setCurrentItem(0);
    idle(50);
    assertEquals(View.GONE, dot.getVisibility());
    assertFalse(PrefUtil.getBoolean("attention_tab_dot", true));
    // Moving to the follow page leaves the recommend card's player paused.
    assertFalse(playerOnCard(0).isPlaying());
  }

  @Test
  public void downloadButtonOpensTheDownloadManager() throws Exception {
    attention(true);
    show(new HomeFragmet());
    activity.findViewById(R.id.fragment_home_down_manager).performClick();
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(DownloaderActivity.class.getName(), started.getComponent().getClassName());
    // Exactly one OpenDownloaderEvent was posted for the single click.
    assertEquals(1, opened.size());
    assertTrue(activity.findViewById(R.id.fragment_home_rl).isShown());
  }
}
