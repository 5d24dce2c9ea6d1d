/*
 * Checks the controls drawn over the feed player. It shows the buffer bar while preparing and
 * during a scheduled underrun, shows a progress bar that advances for a long video, and keeps that
 * bar hidden for a short one. It also shows the network error panel and a toast when offline, with
 * playback resuming after retry. Each test shapes playback by replacing ShadowMediaPlayer's media
 * info or the ConnectivityManager's active network before calling showFeed().
 */
package com.norvarel.game.words.main.live_video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ProgressBar;

import com.norvarel.game.words.R;
import com.norvarel.open.qbase.videoplayer.QkVideoView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class VideoControllerTest extends FeedTestBase {

  private static int visibility(QkVideoView player, int id) {
    return player.findViewById(id).getVisibility();
  }

  @Test
  public void bufferingShowsClipBarAndLongVideoShowsAdvancingProgress() throws Exception {
    // A 60 s stream that takes 20 s to prepare and stalls for 1 s at the 3 s mark.
    ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
      ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 20000);
      info.scheduleBufferUnderrunAtOffset(3000, 1000);
      return info;
    });
    showFeed();
    // Opened but still inside the 20 s preparation, so it is not yet playing and the buffer bar is
    // up.
    waitUntil("preparing", () -> playerOnCard(0) != null && playerOnCard(0).isOpened());
    QkVideoView player = playerOnCard(0);
    assertFalse(player.isPlaying());
    assertEquals(View.VISIBLE, visibility(player, R.id.buffer_bar));

    waitUntil("playing", () -> player.isPlaying());
    assertEquals(View.GONE, visibility(player, R.id.buffer_bar));
    ProgressBar progress = player.findViewById(R.id.progress_bar);
    assertEquals(View.VISIBLE, progress.getVisibility());
    waitUntil("progress", () -> progress.getProgress() > 0);

    waitUntil("buffering", () -> visibility(player, R.id.buffer_bar) == View.VISIBLE);
    // progress ticks while buffering leave the bar up
    idle(600);
    assertEquals(View.VISIBLE, visibility(player, R.id.buffer_bar));
    int before = progress.getProgress();
    waitUntil("buffered", () -> visibility(player, R.id.buffer_bar) == View.GONE);
    waitUntil("progress goes on", () -> progress.getProgress() > before);
  }

  @Test
  public void shortVideoKeepsProgressHidden() throws Exception {
    // 8 s, against the 60 s stream above that shows the bar.
    playFor(8000, 50);
    showFeed();
    waitUntil("playing", () -> playing(0, VIDEO_1));
    idle(1000);
    assertEquals(View.GONE, visibility(playerOnCard(0), R.id.progress_bar));
  }

  @Test
  public void offlineShowsNetworkPanelAndBlocksPlayUntilRetry() throws Exception {
    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo online = cm.getActiveNetworkInfo();
    // A null active network is what the player reads as offline.
    shadowOf(cm).setActiveNetworkInfo(null);
    showFeed();
    waitUntil("player on the first card", () -> playerOnCard(0) != null);
    idle(500);
    QkVideoView player = playerOnCard(0);
    assertEquals(View.VISIBLE, visibility(player, R.id.network_error));
    assertFalse(player.isPlaying());
    assertEquals(activity.getString(R.string.network_fail), ShadowToast.getTextOfLatestToast());

    // Restores the original network, or builds a connected WiFi one when there was none.
    shadowOf(cm).setActiveNetworkInfo(online != null ? online : ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    player.findViewById(R.id.tvNoNetBtn).performClick();
    waitUntil("playing after retry", () -> playing(0, VIDEO_1));
    assertEquals(View.GONE, visibility(player, R.id.network_error));
  }
}
