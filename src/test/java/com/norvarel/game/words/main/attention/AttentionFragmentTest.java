/*
 * Tests the follow page fragment on top of FeedTestBase, whose hosting activity, stub server and
 * helpers for showing the fragment, waiting, idling, pulling and checking which video plays are
 * used throughout. With no follows the page shows recommended authors over a paged grid of videos;
 * with follows it shows a playable feed. Through its @Subscribe methods the test records the
 * AttentionEvents the page posts and any subscriber exceptions, so tests can check what was posted
 * and that events arriving before data loaded throw nothing. Follows are made either by tapping an
 * author or through AttentionApi before the fragment is shown.
 */
package com.norvarel.game.words.main.attention;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvarel.game.words.R;
import com.norvarel.game.words.authorhome.AttentionEvent;
import com.norvarel.game.words.authorhome.LikeEvent;
import com.norvarel.game.words.main.live_video.DownLoadClickEvent;
import com.norvarel.game.words.main.live_video.FeedTestBase;
import com.norvarel.game.words.request.ApiCallback;
import com.norvarel.game.words.request.ApiResponse;
import com.norvarel.game.words.request.GameApiException;
import com.norvarel.open.qbase.account.AccountHelper;
import com.norvarel.stub.server.FeedEndpoints;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AttentionFragmentTest extends FeedTestBase {

  /**
   * Filled by onAttention as follow changes are posted; read to check which author was followed.
   */
  private final List<AttentionEvent> attentionEvents = new ArrayList<>();
  /**
   * Any exception EventBus catches in a subscriber lands here; the last test expects it to stay
   * empty.
   */
  private final List<SubscriberExceptionEvent> subscriberErrors = new ArrayList<>();

  @Subscribe
  public void onAttention(AttentionEvent event) {
    attentionEvents.add(event);
  }

  @Subscribe
  public void onSubscriberError(SubscriberExceptionEvent event) {
    subscriberErrors.add(event);
  }

  private RecyclerView grid() {
    return activity.findViewById(R.id.no_attention_recyclerview);
  }

  private RecyclerView feed() {
    return activity.findViewById(R.id.attention_recyclerview);
  }

  private RecyclerView authorRow() {
    return activity.findViewById(R.id.view_attention_rv);
  }

  private void follow(String authorId) throws Exception {
    // A one-element array so the anonymous callback can set the flag the wait polls; a failure
    // leaves it false, so the wait runs out.
    final boolean[] done = new boolean[1];
    // Follows straight through the API, outside the fragment, so the page already finds the follow
    // when it first loads.
    AttentionApi.changeAttention(RuntimeEnvironment.getApplication(), authorId, true,
        new ApiCallback<ApiResponse<Map<String, Object>>>() {
          @Override
          public void onSuccess(ApiResponse<Map<String, Object>> response) {
            done[0] = true;
          }

          @Override
          public void onFailure(GameApiException e) {
          }
        });
    waitFor("follow " + authorId, () -> done[0]);
  }

  @Test
  @Config(qualifiers = "h1000dp")
  public void followingNobodyShowsRecommendedAuthorsAndGridPagedToTheFooter() throws Exception {
    signIn();
    show(new AttentionFragment());
    // header row + the first page of four videos
    waitUntil("first page", () -> grid().getAdapter().getItemCount() == 5 && authorRow() != null);
    assertEquals(View.VISIBLE, activity.findViewById(R.id.no_attention_smart_refresh_layout).getVisibility());
    // Three recommended authors fill the author row.
    assertEquals(3, authorRow().getAdapter().getItemCount());

    SmartRefreshLayout more = activity.findViewById(R.id.no_attention_smart_refresh_layout);
    // the first page fits: a pull-up asks for the next
    pullUp(more);
    waitUntil("8 videos", () -> grid().getAdapter().getItemCount() == 9);
    // Each further load-more adds four videos, then the last page adds two: 8, 12, 16, 18, with
    // the grid one item longer for the header row.
    for (int videos : new int[] {12, 16, 18}) {
      assertTrue(more.autoLoadMore());
      waitUntil(videos + " videos", () -> grid().getAdapter().getItemCount() == 1 + videos);
    }
    assertTrue(more.autoLoadMore());
    // nothing more: the footer row follows the eighteen videos, and load-more is off
    waitUntil("footer", () -> grid().getAdapter().getItemCount() == 20);
    assertEquals(false, more.autoLoadMore());
  }

  @Test
  public void tappingAnAuthorFollowsAndPullDownShowsTheirVideos() throws Exception {
    signIn();
    show(new AttentionFragment());
    waitUntil("authors", () -> authorRow() != null && authorRow().getAdapter().getItemCount() == 3
        && authorRow().getChildCount() == 3);
    // Tapping the first author card follows "a1": after a short idle its chip reads the followed
    // text, an AttentionEvent is posted and the server lists a1 as the user's only follow.
    authorRow().getChildAt(0).performClick();
    idle(50);
    assertEquals(activity.getString(R.string.feed_followed),
        ((TextView) authorRow().getChildAt(0).findViewById(R.id.attention_author_follow)).getText().toString());
    waitUntil("attention event", () -> !attentionEvents.isEmpty());
    assertEquals("a1", attentionEvents.get(0).authorId);
    assertEquals(Arrays.asList("a1"), FeedEndpoints.followedAuthors(server, AccountHelper.getUserId()));

    ((SmartRefreshLayout) activity.findViewById(R.id.no_attention_smart_refresh_layout)).autoRefresh();
    waitUntil("follow feed playing", () -> playing(feed(), 0, VIDEO_1));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.attention_refresh_layout).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.no_attention_smart_refresh_layout).getVisibility());
  }

  @Test
  public void followFeedPlaysSwipesAndLoadsMore() throws Exception {
    signIn();
    follow("a1");
    follow("a2");
    show(new AttentionFragment());
    waitUntil("first video playing", () -> playing(feed(), 0, VIDEO_1));
    // With two follows the first feed page holds four items.
    assertEquals(4, feed().getAdapter().getItemCount());

    // A hard fling moves to the next card, where the second video must take over playback.
    feed().fling(0, 8000);
    waitUntil("second video playing", () -> playing(feed(), 1, VIDEO_2));
    TextView like = feed().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.video_card_like);
    like.performClick();
    waitUntil("like on the card", like::isSelected);
    // Liking raises the card's count to 21 and marks the button selected.
    assertEquals("21", like.getText().toString());

    ((SmartRefreshLayout) activity.findViewById(R.id.attention_refresh_layout)).autoLoadMore();
    // Load-more appends four more, for eight in all.
    waitUntil("second page", () -> feed().getAdapter().getItemCount() == 8);
  }

  @Test
  public void likesAndFollowsFromElsewhereUpdateTheGrid() throws Exception {
    signIn();
    show(new AttentionFragment());
    waitUntil("first page", () -> grid().getAdapter().getItemCount() == 5 && grid().getChildCount() > 1
        && authorRow() != null && authorRow().getChildCount() == 3);
    // Events from elsewhere reach the grid: a like for v1 with count 99 updates the first video
    // after the header, and a follow of a2 flips the second author's chip.
    EventBus.getDefault().post(new LikeEvent("v1", true, 99));
    idle(50);
    TextView like = grid().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.attention_video_like);
    assertEquals("99", like.getText().toString());
    assertTrue(like.isSelected());

    EventBus.getDefault().post(new AttentionEvent("a2", true, false, false));
    idle(50);
    TextView chip = authorRow().getChildAt(1).findViewById(R.id.attention_author_follow);
    assertEquals(activity.getString(R.string.feed_followed), chip.getText().toString());
  }

  @Test
  public void failedLoadShowsErrorAndRetryLoads() throws Exception {
    // not signed in: the follow page is refused
    show(new AttentionFragment());
    // Once the error view shows, signing in and tapping its retry loads the first page and hides
    // the status view.
    waitUntil("error view", () -> activity.findViewById(R.id.fl_error).isShown());

    signIn();
    activity.findViewById(R.id.tvNoNetBtn).performClick();
    waitUntil("first page", () -> grid().getAdapter().getItemCount() == 5);
    assertEquals(View.GONE, activity.findViewById(R.id.attention_status).getVisibility());
  }

  @Test
  public void recommendedAuthorsWithoutVideosShowTheAuthorRow() throws Exception {
    FeedEndpoints.emptyFeed(server);
    signIn();
    show(new AttentionFragment());
    waitUntil("authors", () -> authorRow() != null && authorRow().getAdapter().getItemCount() == 3);
    // With no videos the grid holds only the header row, while the author row still fills with
    // three authors.
    assertEquals(1, grid().getAdapter().getItemCount());
  }

  @Test
  public void followAndDownloadTapsBeforeAnythingLoadedAreTakenInStride() throws Exception {
    // not signed in: nothing loads
    show(new AttentionFragment());
    waitUntil("error view", () -> activity.findViewById(R.id.fl_error).isShown());
    // With nothing loaded, a follow event and a download tap must be handled without any
    // subscriber throwing.
    EventBus.getDefault().post(new AttentionEvent("a1", true, false, false));
    EventBus.getDefault().post(new DownLoadClickEvent("v1"));
    assertEquals(0, subscriberErrors.size());
  }
}
