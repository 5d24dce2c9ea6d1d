package com.igexin.sdk;

import android.app.Activity;

/**
 * Stand-in for the Getui push SDK's GTServiceManager: the SDK's keep-alive activity hands itself
 * over at creation; the stand-in has no push service to start, so it closes the activity as the
 * SDK does once its service runs.
 */
public class GTServiceManager {

  private static final GTServiceManager INSTANCE = new GTServiceManager();

  public static GTServiceManager getInstance() {
    return INSTANCE;
  }

  public void onActivityCreate(Activity activity) {
    activity.finish();
  }
}
