/*
 * Runs LiveViewFragment against the local server through FeedTestBase. It checks first-page
 * playback and one-page flings, refresh and append counts, and the append cap of thirty. It also
 * covers single-tap pause and double-tap like, the first-run guide, error and empty states with
 * retry, pausing and releasing the player, and downloading from a card's game strip. Server
 * behaviour is switched per test through FeedEndpoints or server.reset(). Each test waits on the
 * main-looper clock via waitUntil rather than sleeping.
 */
package com.norvarel.game.words.main.live_video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvarel.game.words.R;
import com.norvarel.open.qbase.account.AccountHelper;
import com.norvarel.open.qbase.videoplayer.QkVideoView;
import com.norvarel.stub.server.FeedEndpoints;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;

public class LiveViewFragmentTest extends FeedTestBase {

  @Test
  public void feedPlaysFirstVideoSwipesOnePageAndRefreshesAndAppends() throws Exception {
    showFeed();
    waitUntil("first video playing", () -> playing(0, VIDEO_1));
    // One page holds six entries.
    assertEquals(6, list().getAdapter().getItemCount());

    // One fling moves exactly one page. The player now sits on card 1, and card 0 holds none.
    list().fling(0, 8000);
    waitUntil("second video playing", () -> playing(1, VIDEO_2));
    assertEquals(null, playerOnCard(0));

    // pull down: the page before the current one goes, the next page comes after it
    SmartRefreshLayout refresh = activity.findViewById(R.id.video_detail_refresh_layout);
    refresh.autoRefresh();
    // Six items with the second current: the first goes (5 left) and a page of six is added after
    // it, giving 11. The second video is now at position 0.
    waitUntil("refreshed", () -> list().getAdapter().getItemCount() == 11);
    waitUntil("still playing the second video", () -> playing(0, VIDEO_2));

    // pull up: the next page is appended
    refresh.autoLoadMore();
    // A load-more appends one more page of six: 11 + 6 = 17.
    waitUntil("appended", () -> list().getAdapter().getItemCount() == 17);
  }

  @Test
  public void tapTogglesPauseAndDoubleTapLikes() throws Exception {
    signIn();
    showFeed();
    waitUntil("first video playing", () -> playing(0, VIDEO_1));
    QkVideoView player = playerOnCard(0);
    View panel = player.findViewById(R.id.fl_control_panel_container);

    tap(panel);
    // Gives the delayed tap handling time to run before the pause state and icon are checked.
    idle(400);
    assertFalse(player.isPlaying());
    assertEquals(View.VISIBLE, player.findViewById(R.id.imv_pause).getVisibility());
    tap(panel);
    idle(400);
    assertTrue(player.isPlaying());

    // Two 50 ms taps whose downs are 150 ms apart, sent with explicit times so they read as a
    // double tap.
    long t = SystemClock.uptimeMillis();
    touch(panel, MotionEvent.ACTION_DOWN, t, t);
    touch(panel, MotionEvent.ACTION_UP, t, t + 50);
    touch(panel, MotionEvent.ACTION_DOWN, t + 150, t + 150);
    touch(panel, MotionEvent.ACTION_UP, t + 150, t + 200);
    ViewGroup love = activity.findViewById(R.id.loveView);
    // The double tap added one heart animation view to loveView.
    assertEquals(1, love.getChildCount());
    // a double tap likes without pausing
    assertTrue(player.isPlaying());
    waitFor("like event", () -> !likeEvents.isEmpty());
    assertEquals("v1", likeEvents.get(0).videoId);
    assertTrue(likeEvents.get(0).liked);
    // The event, the card label and the selected state all agree on a count of 11 after the like.
    assertEquals(11, likeEvents.get(0).likeCount);
    // The server recorded the like for the signed-in user, so the like went through the network as
    // well as the UI.
    assertEquals(1, FeedEndpoints.likedVideos(server, AccountHelper.getUserId()).size());
    TextView like = list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.video_card_like);
    assertEquals("11", like.getText().toString());
    assertTrue(like.isSelected());
  }

  @Test
  public void guideShowsTheFirstTimeOnlyAndATapHidesIt() throws Exception {
    showFeed();
    waitUntil("first video playing", () -> playing(0, VIDEO_1));
    View guide = activity.findViewById(R.id.view_guide);
    assertEquals(View.VISIBLE, guide.getVisibility());
    guide.performClick();
    assertEquals(View.GONE, guide.getVisibility());

    // A second showFeed builds a new activity. The guide staying GONE there shows the dismissal
    // outlived the first activity.
    showFeed();
    waitUntil("first video playing again", () -> playing(0, VIDEO_1));
    assertEquals(View.GONE, activity.findViewById(R.id.view_guide).getVisibility());
  }

  @Test
  public void failedFirstLoadShowsErrorAndRetryLoads() throws Exception {
    // The feed endpoint answers 503, so the first load fails.
    FeedEndpoints.failFeed(server, 503);
    showFeed();
    View error = activity.findViewById(R.id.fl_error);
    waitUntil("error view", () -> error.isShown());
    TextView line = activity.findViewById(R.id.tvNoNetLine1);
    assertEquals(activity.getString(R.string.str_no_net_line1), line.getText().toString());

    // Restores normal answers before the retry button is pressed.
    server.reset();
    activity.findViewById(R.id.tvNoNetBtn).performClick();
    waitUntil("first video playing", () -> playing(0, VIDEO_1));
    assertEquals(View.GONE, activity.findViewById(R.id.video_detail_status).getVisibility());
  }

  @Test
  public void emptyFeedShowsEmptyViewAndReloadLoads() throws Exception {
    // The feed answers with no entries.
    FeedEndpoints.emptyFeed(server);
    showFeed();
    waitUntil("empty view", () -> activity.findViewById(R.id.fl_no_content).isShown());
    assertEquals(0, list().getAdapter().getItemCount());

    server.reset();
    activity.findViewById(R.id.tvEmptyBtn).performClick();
    waitUntil("first video playing", () -> playing(0, VIDEO_1));
    assertEquals(View.GONE, activity.findViewById(R.id.video_detail_status).getVisibility());
  }

  @Test
  public void appendingKeepsTheNewestThirty() throws Exception {
    showFeed();
    waitUntil("first page", () -> list().getAdapter().getItemCount() == 6);
    SmartRefreshLayout refresh = activity.findViewById(R.id.video_detail_refresh_layout);
    for (int pages = 2; pages <= 6; pages++) {
      // Expected counts for pages 2..6 are 12, 18, 24, 30, and then min(30, 36) = 30.
      final int expected = Math.min(30, pages * 6);
      assertTrue(refresh.autoLoadMore());
      waitUntil("page " + pages, () -> list().getAdapter().getItemCount() == expected);
    }
    // Polls until autoLoadMore can start another load. The call that returns true begins a seventh
    // page, which must not grow the list.
    waitUntil("load-more finished", () -> refresh.autoLoadMore());
    // a further page keeps the list at thirty
    idle(500);
    waitUntil("stays at thirty", () -> list().getAdapter().getItemCount() == 30);
  }

  @Test
  public void cardLeavingTheScreenPausesAndLeavingTheFeedReleasesThePlayer() throws Exception {
    LiveViewFragment feed = new LiveViewFragment();
    show(feed);
    waitUntil("first video playing", () -> playing(0, VIDEO_1));
    QkVideoView player = playerOnCard(0);
    // the playing card goes off the screen without a page change
    list().scrollBy(0, list().getHeight());
    assertFalse(player.isPlaying());

    activity.getSupportFragmentManager().beginTransaction().remove(feed).commitNow();
    // Removing the fragment closes the player, not only pauses it.
    assertFalse(player.isOpened());
  }

  @Test
  public void gameStripOfAnEntryWithADownloadShowsTheDownloadPanelAndDownloads() throws Exception {
    showFeed();
    waitUntil("first video playing", () -> playing(0, VIDEO_1));
    View card = list().findViewHolderForAdapterPosition(0).itemView;
    card.findViewById(R.id.video_card_game).performClick();
    assertEquals(View.VISIBLE, card.findViewById(R.id.video_card_download).getVisibility());
    // The download lands under the external "q_down" dir. It is complete once its length equals
    // the server's source file.
    java.io.File apk = new java.io.File(activity.getExternalFilesDir("q_down"), "starfarm.apk");
    long size = new java.io.File("stubs/server/data/apk/starfarm.apk").length();
    waitUntil("game downloaded", () -> apk.length() == size);
  }
}
