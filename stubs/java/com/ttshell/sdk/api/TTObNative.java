package com.ttshell.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ttshell.sdk.api.model.TTObSlot;

/**
 * Stand-in for the ad SDK's loader: a splash request answers, on the main thread, with a
 * placeholder splash ad.
 */
public class TTObNative {

  public interface SplashObListener {
    void onError(int code, String message);

    void onTimeout();

    void onSplashObLoad(TTSplashOb ad);
  }

  private final Context context;

  public TTObNative(Context context) {
    this.context = context;
  }

  public void loadSplashOb(TTObSlot slot, final SplashObListener listener, int timeoutMillis) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        listener.onSplashObLoad(new TTSplashOb(context));
      }
    });
  }
}
