/*
 * Tests the full-screen player opened from a list of an author's videos, and how its likes and
 * follows get back to the screen that opened it. onAttention is an EventBus subscriber method that
 * stores each AttentionEvent it receives; likeEvents and the helpers come from FeedTestBase. The
 * first test goes from the feed to the author page to the player, swipes one video on, likes with
 * a double tap, follows, then passes the player's result back to the author page. The second opens
 * the player from the follow page with a parcelled copy of its intent and checks that the follow
 * comes back in the result.
 */
package com.norvarel.game.words.authorhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norvarel.game.words.AppContext;
import com.norvarel.game.words.R;
import com.norvarel.game.words.authorhome.activity.AuthorHomeActivity;
import com.norvarel.game.words.authorhome.activity.AuthorVideoDetailActivity;
import com.norvarel.game.words.main.attention.AttentionFragment;
import com.norvarel.game.words.main.live_video.FeedTestBase;
import com.norvarel.game.words.main.live_video.model.LiveVideoModel;
import com.norvarel.game.words.request.model.GameStartModel;
import com.norvarel.qukan.ui.recycler.AdvancedRecyclerView;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

public class AuthorVideoDetailActivityTest extends FeedTestBase {

  /**
   * JUnit makes a new instance for each test method, so this list starts empty in every test.
   */
  private final List<AttentionEvent> attentionEvents = new ArrayList<>();

  @Subscribe
  public void onAttention(AttentionEvent event) {
    attentionEvents.add(event);
  }

  @After
  public void attentionOff() {
    // Sets a fresh GameStartModel, dropping the attention setting the first test turns on.
    AppContext.getInstance().setConfig(new GameStartModel());
  }

  private static String url(int video) {
    // Each video's media path on the local backend; playing() compares the player's source with
    // it, e.g. url(13) for video v13.
    return "http://127.0.0.1:18080/media/video_" + video + ".mp4";
  }

  @Test
  public void gridVideoOpensThePlayerWhereLikesAndFollowsGoBackToTheAuthorPage() throws Exception {
    GameStartModel config = new GameStartModel();
    config.settings = new GameStartModel.Settings();
    config.settings.attentionEnabled = true;
    AppContext.getInstance().setConfig(config);
    signIn();
    showFeed();
    waitUntil("first video playing", () -> playing(0, VIDEO_1));
    list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.video_card_avatar).performClick();
    final Intent[] started = new Intent[1];
    waitFor("author page", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
    AuthorHomeActivity page = Robolectric.buildActivity(AuthorHomeActivity.class, started[0]).setup().get();
    RecyclerView grid = ((AdvancedRecyclerView) page.findViewById(R.id.userhome_short_video_recycler_view)).getRecyclerView();
    // Lets the grid load and lay out, so a view holder exists at adapter position 2.
    idle(50);

    // the third video of the author (v13) opens the player there
    grid.findViewHolderForAdapterPosition(2).itemView.performClick();
    // The grid starts the player for a result with the author page's request code, which is how
    // changed videos come back to the page.
    ShadowActivity.IntentForResult forResult = shadowOf(page).getNextStartedActivityForResult();
    assertEquals(AuthorHomeActivity.REQUEST_CODE, forResult.requestCode);
    AuthorVideoDetailActivity player = Robolectric.buildActivity(AuthorVideoDetailActivity.class, forResult.intent).setup().get();
    RecyclerView pages = player.findViewById(R.id.video_detail_recyclerview);
    waitUntil("v13 playing", () -> playing(pages, 2, url(13)));

    // A fling at 8000 px/s moves the pager one card, from v13 at index 2 to v19 at index 3.
    pages.fling(0, 8000);
    waitUntil("v19 playing", () -> playing(pages, 3, url(19)));

    View panel = playerOnCard(pages, 3).findViewById(R.id.fl_control_panel_container);
    long t = SystemClock.uptimeMillis();
    // Two down/up pairs 150 ms apart on the control panel, each press 50 ms long, make a double
    // tap; here the like comes from that gesture, not from a button.
    touch(panel, MotionEvent.ACTION_DOWN, t, t);
    touch(panel, MotionEvent.ACTION_UP, t, t + 50);
    touch(panel, MotionEvent.ACTION_DOWN, t + 150, t + 150);
    touch(panel, MotionEvent.ACTION_UP, t + 150, t + 200);
    waitUntil("like event", () -> !likeEvents.isEmpty());
    assertEquals("v19", likeEvents.get(0).videoId);
    TextView like = pages.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.video_card_like);
    // The card shows 191 and is selected, and the author page, still open underneath, already
    // reads 101.
    assertEquals("191", like.getText().toString());
    assertTrue(like.isSelected());
    assertEquals("101", ((TextView) page.findViewById(R.id.userhome_like_num)).getText().toString());

    pages.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.video_card_follow).performClick();
    waitUntil("attention event", () -> !attentionEvents.isEmpty());
    assertEquals("a1", attentionEvents.get(0).authorId);
    assertTrue(attentionEvents.get(0).followed);
    assertEquals("已关注", ((TextView) page.findViewById(R.id.userhome_attention)).getText().toString());

    // finish() leaves the result intent and code on the shadow, where they are read below.
    player.finish();
    ShadowActivity shadowPlayer = shadowOf(player);
    Intent result = shadowPlayer.getResultIntent();
    List<LiveVideoModel> back = result.getParcelableArrayListExtra("author_info_video_list");
    assertEquals(6, back.size());
    // Index 3 of the six returned videos is v19, carrying the follow, the vote and the count set
    // in the player.
    assertTrue(back.get(3).getHasFocus());
    assertTrue(back.get(3).hasVote);
    assertEquals(191, back.get(3).getVoteUpCount());
    // receiveResult hands the page the result as onActivityResult would; the grid still holds six
    // videos after it.
    shadowOf(page).receiveResult(forResult.intent, shadowPlayer.getResultCode(), result);
    idle(50);
    assertEquals(6, grid.getAdapter().getItemCount());
  }

  @Test
  public void followOnThePlayerOpenedFromTheFollowPageStaysFollowed() throws Exception {
    signIn();
    show(new AttentionFragment());
    RecyclerView grid = activity.findViewById(R.id.no_attention_recyclerview);
    waitUntil("first page", () -> grid.getAdapter().getItemCount() == 5 && grid.getChildCount() > 1);
    // The follow page's first page holds five cards; tapping the second starts the player for a
    // result.
    grid.findViewHolderForAdapterPosition(1).itemView.performClick();
    // the system hands the screen a copy of the list, as it does across activities
    Parcel parcel = Parcel.obtain();
    // Writing the intent to a Parcel and reading it back gives the player new objects, not the
    // ones the fragment holds, so the follow has to reach the result through the player's own
    // list.
    shadowOf(activity).getNextStartedActivityForResult().intent.writeToParcel(parcel, 0);
    // createFromParcel reads from the current position, which must first go back to 0.
    parcel.setDataPosition(0);
    Intent started = Intent.CREATOR.createFromParcel(parcel);
    AuthorVideoDetailActivity player = Robolectric.buildActivity(AuthorVideoDetailActivity.class, started).setup().get();
    RecyclerView pages = player.findViewById(R.id.video_detail_recyclerview);
    waitUntil("first video playing", () -> playerOnCard(pages, 0) != null);

    pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.video_card_follow).performClick();
    waitUntil("attention event", () -> !attentionEvents.isEmpty());
    player.finish();
    List<LiveVideoModel> back = shadowOf(player).getResultIntent().getParcelableArrayListExtra("author_info_video_list");
    // The first returned video carries the follow made on the player.
    assertTrue(back.get(0).getHasFocus());
  }
}
