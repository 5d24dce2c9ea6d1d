package com.norvarel.game.words.main.live_video.adapter;

import android.support.v4.app.Fragment;

/**
 * What VisibilityTracker reads of its fragment: added, not hidden, and a parent that is visible
 * too when nested.
 */
public class FragmentVisibilityAdapter {

  private final Fragment fragment;

  public FragmentVisibilityAdapter(Fragment fragment) {
    this.fragment = fragment;
  }

  public boolean isShown() {
    for (Fragment f = fragment; f != null; f = f.getParentFragment()) {
      if (!f.isAdded() || f.isHidden() || !f.getUserVisibleHint()) {
        return false;
      }
    }
    return true;
  }
}
