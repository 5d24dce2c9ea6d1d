package com.norvarel.game.words.main.live_video.helper;

import com.norvarel.game.words.main.live_video.adapter.FragmentVisibilityAdapter;
import com.norvarel.game.words.main.live_video.listener.VisibilityCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment's visibility to the user: resumed, shown (not hidden), with a true user-visible hint
 * and its parents the same. Callbacks hear each change of the combined value.
 */
public class VisibilityTracker {

  private final FragmentVisibilityAdapter adapter;
  private final List<VisibilityCallback> callbacks = new ArrayList<>();
  private boolean resumed;
  private boolean visible;

  public VisibilityTracker(FragmentVisibilityAdapter adapter) {
    this.adapter = adapter;
  }

  public void addCallback(VisibilityCallback callback) {
    if (!callbacks.contains(callback)) {
      callbacks.add(callback);
    }
  }

  public boolean isVisible() {
    return visible;
  }

  public void onResume() {
    resumed = true;
    update();
  }

  public void onPause() {
    resumed = false;
    update();
  }

  public void setUserVisibleHint(boolean isVisibleToUser) {
    update();
  }

  public void onHiddenChanged(boolean hidden) {
    update();
  }

  private void update() {
    boolean now = resumed && adapter.isShown();
    if (now != visible) {
      visible = now;
      for (VisibilityCallback callback : new ArrayList<>(callbacks)) {
        callback.onVisibilityChanged(now);
      }
    }
  }
}
