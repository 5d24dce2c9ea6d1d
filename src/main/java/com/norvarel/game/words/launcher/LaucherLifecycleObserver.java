/*
 * Tracks whether the observed lifecycle has reached ON_STOP and forwards each ON_RESUME to one
 * registered listener, all through one lazily created shared instance. An activity adds the
 * instance as a lifecycle observer, sets its callback, and removes it again on destroy. Other code
 * reads isStopped to skip work while the screen is stopped.
 */
package com.norvarel.game.words.launcher;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;

public class LaucherLifecycleObserver implements GenericLifecycleObserver {

  /**
   * Created by the first getInstance call; nothing shown ever resets it.
   */
  private static LaucherLifecycleObserver instance;

  private ResumeListener callback;


  // Set on ON_STOP, cleared again on ON_RESUME.
  private boolean stopped = false;

  public interface ResumeListener {
    void onResume();
  }

  private LaucherLifecycleObserver() {
  }

  public static LaucherLifecycleObserver getInstance() {
    if (instance == null) {
      instance = new LaucherLifecycleObserver();
    }
    return instance;
  }

  public boolean isStopped() {
    return stopped;
  }

  public void setCallback(ResumeListener callback) {
    this.callback = callback;
  }

  /**
   * Clears the callback only while it is still this one, so a later launcher's callback stays.
   */
  public void removeCallback(ResumeListener callback) {
    if (this.callback == callback) {
      this.callback = null;
    }
  }

  @Override
  public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
    // Events are ignored while no callback is set, so the stopped flag keeps its last value until
    // a listener is registered again.
    if (callback != null) {
      if (event == Lifecycle.Event.ON_RESUME) {
        stopped = false;
        callback.onResume();
      } else if (event == Lifecycle.Event.ON_STOP) {
        stopped = true;
      }
    }
  }
}
