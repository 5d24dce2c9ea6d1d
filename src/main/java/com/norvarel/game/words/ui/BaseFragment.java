/*
 * Base fragment that turns the inherited visibility tracker's callbacks into two hooks for
 * subclasses. It passes each visible or hidden change to onVisibilityChanged. On each hide that
 * follows a show, it reports the visible time in whole seconds to onVisibleSeconds.
 */
package com.norvarel.game.words.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.norvarel.game.words.main.live_video.listener.VisibilityCallback;
import com.norvarel.game.words.ui.runtime.QBaseFragment;

public abstract class BaseFragment extends QBaseFragment implements VisibilityAware {

  /**
   * Handler on the main looper, so subclasses can post UI work from any thread.
   */
  protected Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Zero means no visible period is being timed.
   */
  private long visibleSince = 0L;

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    visibilityTracker.addCallback(
        new VisibilityCallback() {
          @Override
          public void onVisibilityChanged(boolean visible) {
            if (visible) {
              visibleSince = SystemClock.elapsedRealtime();
              BaseFragment.this.onVisibilityChanged(true);
            } else {
              // A hide with no prior show is not reported, because the timestamp is still 0.
              if (visibleSince > 0) {
                // The time is rounded to the nearest second: 2,600 ms becomes 2.6 and then 3, and
                // 400 ms becomes 0.
                int visibleSeconds = Math.round((SystemClock.elapsedRealtime() - visibleSince) * 1.0f / 1000);
                onVisibleSeconds(visibleSeconds);
              }
              // Reset so that a second hide in a row reports nothing.
              visibleSince = 0;
              BaseFragment.this.onVisibilityChanged(false);
            }
          }
        }
    );
  }

  protected void onVisibilityChanged(boolean visible) {}

  protected abstract void onVisibleSeconds(int seconds);
}
