// Stand-in for the Cocos engine's Cocos2dxHelper (closed engine SDK; obfuscated names kept): the
// running game's activities, the GL thread (the main looper here) and the end-application listener.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxHelper {

  /** Told when the engine has ended the game. */
  public interface b {
    void c();
  }

  private static final Handler GL = new Handler(Looper.getMainLooper());
  private static Cocos2dxActivity cocos2dxActivity;
  private static Activity activity;
  private static b endApplicationListener;

  static void init(Cocos2dxActivity game, Activity host) {
    cocos2dxActivity = game;
    activity = host;
  }

  public static void setEndApplicationListener(b listener) {
    endApplicationListener = listener;
  }

  /** The engine has ended the game: the listener hears it on the main thread. */
  public static void endApplication() {
    GL.post(() -> {
      if (endApplicationListener != null) {
        endApplicationListener.c();
      }
    });
  }

  public static void terminateProcess() {
    android.os.Process.killProcess(android.os.Process.myPid());
  }

  public static Cocos2dxActivity getCocos2dxActivity() {
    return cocos2dxActivity;
  }

  public static Activity getActivity() {
    return activity;
  }

  public static void runOnGLThread(Runnable task) {
    GL.post(task);
  }
}
