/*
 * Gives every feed test a common setup: media under Robolectric plays with a chosen duration and
 * preparation delay, and a fragment is hosted in a freshly built activity. It also finds the
 * player on a card, polls while moving the main looper's clock, and dispatches synthetic taps and
 * drags. Before each test, videosPlay sets ten-minute streams and registers the test instance on
 * the default EventBus. stopListening removes it after the test. show() must run before list(),
 * playerOnCard(position) or playing(position, url), because those read the activity it stores.
 */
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

/**
 * What the feed's tests share: streams that "play" under Robolectric, the feed in an activity,
 * the card views and touches.
 */
public abstract class FeedTestBase extends AppTest {

  /**
   * playing() compares against String.valueOf(getVideoUri()), so these strings must match the
   * served URIs exactly.
   */
  protected static final String VIDEO_1 = "http://127.0.0.1:18080/media/video_1.mp4";
  protected static final String VIDEO_2 = "http://127.0.0.1:18080/media/video_2.mp4";

  /**
   * Replaced by every show() call. Calling show() twice, as the guide test does, leaves helpers
   * looking at the second activity only.
   */
  protected FragmentActivity activity;
  /**
   * Collected by onLike, in order of posting. It starts empty for each test instance.
   */
  protected final List<LikeEvent> likeEvents = new ArrayList<>();

  @Before
  public void videosPlay() {
    // every stream "plays" for 10 minutes (waiting for the server moves the clock on) and is
    // ready 50 ms after it is asked for
    playFor(600000, 50);
    EventBus.getDefault().register(this);
  }

  @After
  public void stopListening() {
    // The default bus is process-wide. Without this, the finished test instance would keep
    // receiving events from later tests.
    EventBus.getDefault().unregister(this);
  }

  @Subscribe
  public void onLike(LikeEvent event) {
    likeEvents.add(event);
  }

  /**
   * Advances Robolectric's main-looper clock by ms and runs every task that falls due in that
   * window, including simulated media progress.
   */
  protected static void idle(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  protected void showFeed() {
    show(new LiveViewFragment());
  }

  protected void show(android.support.v4.app.Fragment fragment) {
    // setup() takes a new FragmentActivity through create, start, resume and visible. commitNow
    // then attaches the fragment synchronously, so its views exist when show returns.
    activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    activity.getSupportFragmentManager().beginTransaction()
        .add(android.R.id.content, fragment).commitNow();
  }

  protected RecyclerView list() {
    return activity.findViewById(R.id.video_detail_recyclerview);
  }

  /** The player shown on the card at this adapter position, or null. */
  protected QkVideoView playerOnCard(int position) {
    return playerOnCard(list(), position);
  }

  /**
   * Returns null when the position has no bound holder (off screen or not laid out) or when its
   * player container is empty. Otherwise it casts the container's first child.
   */
  protected static QkVideoView playerOnCard(RecyclerView list, int position) {
    RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
    if (holder == null) {
      return null;
    }
    ViewGroup container = holder.itemView.findViewById(R.id.video_card_player);
    return container != null && container.getChildCount() > 0 ? (QkVideoView) container.getChildAt(0) : null;
  }

  protected boolean playing(int position, String url) {
    return playing(list(), position, url);
  }

  protected static boolean playing(RecyclerView list, int position, String url) {
    QkVideoView player = playerOnCard(list, position);
    // String.valueOf turns a null URI into "null", which never equals a real URL, so a missing URI
    // counts as not playing.
    return player != null && player.isPlaying() && url.equals(String.valueOf(player.getVideoUri()));
  }

  /**
   * Each poll first idles 20 ms of main-looper time, so delayed callbacks and simulated playback
   * move on between checks.
   */
  protected void waitUntil(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
    waitFor(what, () -> {
      idle(20);
      return condition.call();
    });
  }

  protected static void touch(View view, int action, long downTime, long time) {
    // Hits the view's centre with metaState 0. downTime and time are passed through, so callers
    // can build sequences such as a double tap.
    MotionEvent event = MotionEvent.obtain(downTime, time, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
    view.dispatchTouchEvent(event);
    event.recycle();
  }

  protected static void tap(View view) {
    long t = SystemClock.uptimeMillis();
    touch(view, MotionEvent.ACTION_DOWN, t, t);
    // The up comes 50 ms after the down and shares its downTime, so the view sees one short tap.
    touch(view, MotionEvent.ACTION_UP, t, t + 50);
  }

  /** An upward drag over the view, as the user pulls up at the end of a list. */
  protected static void pullUp(View view) {
    long t = SystemClock.uptimeMillis();
    // Each step is {action, offset}: the offset is both the ms after t and the px above centre. On
    // a 400 px tall view: down at y 200 at t, move to y 100 at t+100, up there.
    for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
      MotionEvent event = MotionEvent.obtain(t, t + step[1], step[0], view.getWidth() / 2f, view.getHeight() / 2f - step[1], 0);
      view.dispatchTouchEvent(event);
      event.recycle();
    }
  }

  /** From now on every stream plays this long and is ready this long after it is asked for. */
  protected static void playFor(int durationMs, int preparationMs) {
    // Covers every DataSource from now on. MediaInfo(durationMs, preparationMs) sets how long a
    // stream lasts and how long prepare takes.
    ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(durationMs, preparationMs));
  }
}
