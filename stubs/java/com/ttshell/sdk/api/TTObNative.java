package com.ttshell.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.ttshell.sdk.api.model.TTObSlot;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ad SDK's loader: a splash request answers, on the main thread, with a
 * placeholder splash ad; a full-screen feed ad request answers with one plain placeholder ad view
 * naming the slot's code id, or an error when the slot has none.
 */
public class TTObNative {

  public interface SplashObListener {
    void onError(int code, String message);

    void onTimeout();

    void onSplashObLoad(TTSplashOb ad);
  }

  public interface DrawFeedObListener {
    void onError(int code, String message);

    void onDrawFeedObLoad(List<TTDrawFeedOb> ads);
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

  public void loadDrawFeedOb(final TTObSlot slot, final DrawFeedObListener listener) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (TextUtils.isEmpty(slot.codeId)) {
          listener.onError(40004, "code id is empty");
          return;
        }
        TextView view = new TextView(context);
        view.setText("AD " + slot.codeId);
        view.setTextColor(Color.WHITE);
        view.setTextSize(24);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(0x2e, 0x5c, 0x8a));
        listener.onDrawFeedObLoad(Collections.singletonList(new TTDrawFeedOb(view)));
      }
    });
  }
}
