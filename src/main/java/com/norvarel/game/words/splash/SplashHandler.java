package com.norvarel.game.words.splash;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that hands its messages to a callback it holds weakly, so a pending
 * message does not keep the splash view alive.
 */
public class SplashHandler extends Handler {

  public interface MessageCallback {
    void handleMessage(Message msg);
  }

  private final WeakReference<MessageCallback> callback;

  public SplashHandler(MessageCallback callback) {
    super(Looper.getMainLooper());
    this.callback = new WeakReference<>(callback);
  }

  @Override
  public void handleMessage(Message msg) {
    MessageCallback target = callback.get();
    if (target != null) {
      target.handleMessage(msg);
    }
  }
}
