package com.ttshell.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for a splash ad: a plain placeholder view reporting its showing (once attached) and
 * clicks to the interaction listener.
 */
public class TTSplashOb {

  public interface ObInteractionListener {
    void onObClicked(View view, int type);

    void onObShow(View view, int type);

    void onObSkip();

    void onObTimeOver();
  }

  /**
   * Interaction type of an ad that opens a page (4 would be an app download).
   */
  private static final int TYPE_PAGE = 2;

  private final TextView view;
  private ObInteractionListener listener;

  TTSplashOb(Context context) {
    view = new TextView(context);
    view.setText("AD");
    view.setTextColor(Color.WHITE);
    view.setTextSize(32);
    view.setGravity(Gravity.CENTER);
    view.setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
    view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
      @Override
      public void onViewAttachedToWindow(final View v) {
        // reported once the app has taken the view and set its listener
        v.post(new Runnable() {
          @Override
          public void run() {
            if (listener != null) {
              listener.onObShow(v, TYPE_PAGE);
            }
          }
        });
      }

      @Override
      public void onViewDetachedFromWindow(View v) {
      }
    });
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onObClicked(v, TYPE_PAGE);
        }
      }
    });
  }

  public View getSplashView() {
    return view;
  }

  /**
   * The app runs its own countdown; the placeholder has none anyway.
   */
  public void setNotAllowSdkCountdown() {
  }

  public void setSplashInteractionListener(ObInteractionListener listener) {
    this.listener = listener;
  }

  public int getInteractionType() {
    return TYPE_PAGE;
  }

  public void setDownloadListener(TTObAppDownloadListener listener) {
  }
}
