package com.norvarel.game.words.main.live_video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvarel.game.words.AppTest;
import com.norvarel.game.words.R;
import com.norvarel.game.words.authorhome.LikeEvent;
import com.norvarel.open.qbase.account.AccountHelper;
import com.norvarel.open.qbase.videoplayer.QkVideoView;
import com.norvarel.stub.server.FeedEndpoints;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class LiveViewFragmentTest extends AppTest {

  static final String VIDEO_1 = "http://127.0.0.1:18080/media/video_1.mp4";
  static final String VIDEO_2 = "http://127.0.0.1:18080/media/video_2.mp4";

  private FragmentActivity activity;
  private final List<LikeEvent> likeEvents = new ArrayList<>();

  @Before
  public void videosPlay() {
    // every stream "plays" for 60 s and is ready 50 ms after it is asked for
    ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 50));
    EventBus.getDefault().register(this);
  }

  @After
  public void stopListening() {
    EventBus.getDefault().unregister(this);
  }

  @Subscribe
  public void onLike(LikeEvent event) {
    likeEvents.add(event);
  }

  static void idle(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  private void showFeed() {
    activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    activity.getSupportFragmentManager().beginTransaction()
        .add(android.R.id.content, new LiveViewFragment()).commitNow();
  }

  private RecyclerView list() {
    return activity.findViewById(R.id.video_detail_recyclerview);
  }

  /** The player shown on the card at this adapter position, or null. */
  private QkVideoView playerOnCard(int position) {
    RecyclerView.ViewHolder holder = list().findViewHolderForAdapterPosition(position);
    if (holder == null) {
      return null;
    }
    ViewGroup container = holder.itemView.findViewById(R.id.video_card_player);
    return container != null && container.getChildCount() > 0 ? (QkVideoView) container.getChildAt(0) : null;
  }

  private boolean playing(int position, String url) {
    QkVideoView player = playerOnCard(position);
    return player != null && player.isPlaying() && url.equals(String.valueOf(player.getVideoUri()));
  }

  private void waitUntil(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
    waitFor(what, () -> {
      idle(20);
      return condition.call();
    });
  }

  private static void touch(View view, int action, long downTime, long time) {
    MotionEvent event = MotionEvent.obtain(downTime, time, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
    view.dispatchTouchEvent(event);
    event.recycle();
  }

  private static void tap(View view) {
    long t = SystemClock.uptimeMillis();
    touch(view, MotionEvent.ACTION_DOWN, t, t);
    touch(view, MotionEvent.ACTION_UP, t, t + 50);
  }

  @Test
  public void feedPlaysFirstVideoSwipesOnePageAndRefreshesAndAppends() throws Exception {
    showFeed();
    waitUntil("first video playing", () -> playing(0, VIDEO_1));
    assertEquals(6, list().getAdapter().getItemCount());

    list().fling(0, 8000);
    waitUntil("second video playing", () -> playing(1, VIDEO_2));
    assertEquals(null, playerOnCard(0));

    // pull down: the page before the current one goes, the next page comes after it
    SmartRefreshLayout refresh = activity.findViewById(R.id.video_detail_refresh_layout);
    refresh.autoRefresh();
    waitUntil("refreshed", () -> list().getAdapter().getItemCount() == 11);
    waitUntil("still playing the second video", () -> playing(0, VIDEO_2));

    // pull up: the next page is appended
    refresh.autoLoadMore();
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
    idle(400);
    assertFalse(player.isPlaying());
    assertEquals(View.VISIBLE, player.findViewById(R.id.imv_pause).getVisibility());
    tap(panel);
    idle(400);
    assertTrue(player.isPlaying());

    long t = SystemClock.uptimeMillis();
    touch(panel, MotionEvent.ACTION_DOWN, t, t);
    touch(panel, MotionEvent.ACTION_UP, t, t + 50);
    touch(panel, MotionEvent.ACTION_DOWN, t + 150, t + 150);
    touch(panel, MotionEvent.ACTION_UP, t + 150, t + 200);
    ViewGroup love = activity.findViewById(R.id.loveView);
    assertEquals(1, love.getChildCount());
    waitUntil("like event", () -> !likeEvents.isEmpty());
    assertEquals("v1", likeEvents.get(0).videoId);
    assertTrue(likeEvents.get(0).liked);
    assertEquals(11, likeEvents.get(0).likeCount);
    assertEquals(1, FeedEndpoints.likedVideos(server, AccountHelper.getUserId()).size());
    TextView like = list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.video_card_like);
    assertEquals("11", like.getText().toString());
    assertTrue(like.isSelected());
    assertTrue(player.isPlaying());
  }
}
