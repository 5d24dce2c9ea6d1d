package com.norvarel.game.words.base;

import android.app.Activity;

/**
 * The logic half of a BaseActivity: created by the activity's createPresenter hook and attached to
 * it before setupLaunch runs.
 */
public class ActivityDelegate {

  private Activity activity;

  public void attach(Activity activity) {
    this.activity = activity;
  }

  public Activity getActivity() {
    return activity;
  }

  public void onDestroy() {
    activity = null;
  }
}
