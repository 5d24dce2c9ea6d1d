/*
 * Shows a full-screen splash ad over the host activity and removes itself when any exit path is
 * reached. show first checks that ads are enabled and an ad loader exists. loadSplashAd then arms
 * a 3-second fallback message, makes the view visible and requests the ad, and createCountDown
 * builds a 5-second skip timer that starts only when the ad reports it was shown. Load errors, the
 * fallback with no ad, skip clicks, the SDK's skip and time-over callbacks, and the timer's end
 * all call dismiss, which hides the view and notifies the AdStateListener. The "splash_ad_load"
 * timestamp in GameStatsCache is shared by every duration report.
 */
package com.norvarel.game.words.splash;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.MainThread;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvarel.game.common.stats.GameStatsCache;
import com.norvarel.game.words.R;
import com.norvarel.game.words.ad.TTAdManagerHolder;
import com.norvarel.game.words.AppContext;
import com.norvarel.game.words.util.ActivityUtils;
import com.norvarel.game.words.request.model.GameStartModel;
import com.ttshell.sdk.api.TTObAppDownloadListener;
import com.ttshell.sdk.api.TTObNative;
import com.ttshell.sdk.api.TTSplashOb;
import com.ttshell.sdk.api.config.TTObManager;
import com.ttshell.sdk.api.model.TTObSlot;

public class ADSplashView extends RelativeLayout implements SplashHandler.MessageCallback {

  /**
   * Carries message 1, which arrives 3000 ms after loadSplashAd and dismisses the splash unless
   * splashReady is set by then.
   */
  private final SplashHandler timeoutHandler = new SplashHandler(ADSplashView.this);
  private FrameLayout splashContainer;
  private TextView skipButton;
  private FrameLayout noSplashContainer;
  private CountDownTimer skipCountDown;
  private TTObNative obNative;
  private AdStateListener stateListener;
  /**
   * Set true on load or on error, so a pending fallback message does nothing; set false on the SDK
   * timeout callback.
   */
  private boolean splashReady;

  public ADSplashView(Context context) {
    this(context, null);
  }

  public ADSplashView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Both shorter constructors chain here, so the layout is inflated however the view is created.
   */
  public ADSplashView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews(context);
  }

  private void initViews(Context context) {
    // Passing this as root attaches the inflated layout to this view, which the findViewById calls
    // below depend on.
    LayoutInflater.from(context).inflate(R.layout.view_ad_splash, this);
    splashContainer = findViewById(R.id.ad_splash_view);
    skipButton = findViewById(R.id.ad_splash_close);
    noSplashContainer = findViewById(R.id.ad_no_splash_view);

    // 初始化跳过按钮监听
    skipButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The timer field is null until show has run and again after dismiss.
        if (skipCountDown != null) {
          skipCountDown.cancel();
        }
        long endTime = SystemClock.elapsedRealtime();
        // Stored by loadSplashAd; if it is missing, 0 is subtracted and the reported duration is
        // the raw elapsed-time clock.
        Long startTime = GameStatsCache.getTimes().get("splash_ad_load");
        GameStatsCache.reportDuration(
            "Game/SplashAd",
            "view_ad_container_skip",
            "click",
            endTime - (startTime == null ? 0 : startTime)
        );
        SplashStats.reportAdEvent("close", "", "");
        SplashStats.reportEvent("splash_skip", "click");
        dismiss();
      }
    });

    // 初始化头条广告 manager
    TTObManager manager = TTAdManagerHolder.get();
    // With no manager, obNative stays null and show dismisses at once instead of loading.
    if (manager != null) {
      obNative = manager.createObNative(context);
    }
  }

  public void show(Activity activity) {
    // 如果没法显示广告则直接隐藏
    if (AppContext.getInstance().isAdEnabled() && obNative != null) {
      ActivityUtils.prepareForSplash(activity);
      // createCountDown runs after this call, so skipCountDown is still null until loadSplashAd
      // returns; the callbacks check it for null.
      loadSplashAd(AppContext.getInstance().getAdConfig());
      createCountDown();
    } else {
      dismiss();
    }
  }

  private void loadSplashAd(GameStartModel.AdConfig adConfig) {
    // Armed before the request, so a slow or silent load still ends in handleMessage after 3
    // seconds.
    timeoutHandler.sendEmptyMessageDelayed(1, 3000);
    showView();
    // Asks for a 1080x1920 image with deep links allowed.
    TTObSlot adSlot =
        new TTObSlot.Builder()
            .setCodeId("YOUR_SPLASH_CODE_ID")
            .setSupportDeepLink(true)
            .setImageAcceptedSize(1080, 1920)
            .build();
    long startTime = SystemClock.elapsedRealtime();
    // Later subtracted from by the skip click, the ad click and the countdown end to report how
    // long the splash stayed up.
    GameStatsCache.getTimes().put("splash_ad_load", startTime);
    // The container show event is reported with a zero duration because no time has passed yet.
    GameStatsCache.reportDuration("Game/SplashAd", "view_ad_container", "show", 0);
    SplashStats.reportAdEvent("request", "", "");
    // The trailing 3000 matches the delay of the fallback message armed above.
    obNative.loadSplashOb(
        adSlot,
        new TTObNative.SplashObListener() {
          @Override
          @MainThread
          public void onError(int code, String message) {
            // Marking ready keeps the fallback message from acting after this dismiss.
            splashReady = true;
            dismiss();
            SplashStats.reportAdEvent("request_error", code + "", message);
          }

          @Override
          @MainThread
          public void onTimeout() {
            splashReady = false;
          }

          @Override
          public void onSplashObLoad(TTSplashOb ad) {
            splashReady = true;
            // A loaded ad cancels the fallback, so from here only skip, click-through or the
            // countdown close the view.
            timeoutHandler.removeCallbacksAndMessages(null);
            if (ad != null) {
              SplashStats.reportAdEvent("request_eff", "", "");
              // Swaps the placeholder container for the ad container before the SDK view is added
              // to it.
              noSplashContainer.setVisibility(View.GONE);
              splashContainer.setVisibility(View.VISIBLE);
              View view = ad.getSplashView();
              splashContainer.addView(view);
              // The SDK's own countdown is turned off, so the 5-second skipCountDown decides when
              // the ad closes.
              ad.setNotAllowSdkCountdown();
              ad.setSplashInteractionListener(
                  new TTSplashOb.ObInteractionListener() {
                    @Override
                    public void onObClicked(View view, int type) {
                      long endTime = SystemClock.elapsedRealtime();
                      Long startTime = GameStatsCache.getTimes().get("splash_ad_load");
                      GameStatsCache.reportDuration(
                          "Game/SplashAd",
                          "view_ad_container",
                          "click",
                          endTime - (startTime == null ? 0 : startTime)
                      );
                      SplashStats.reportAdEvent("click", "", "");
                      SplashStats.reportEvent("splash_ad", "click");
                    }

                    @Override
                    public void onObShow(View view, int type) {
                      if (skipCountDown != null) {
                        // The skip timer starts only on exposure, so load time does not count
                        // against the 5 seconds.
                        skipCountDown.start();
                      }
                      SplashStats.reportAdEvent("show", "", "");
                      SplashStats.reportEvent("splash_ad", "exposure");
                    }

                    @Override
                    // 调到跳过时回调
                    public void onObSkip() {
                      dismiss();
                    }

                    @Override
                    // 倒计时结束后回调
                    public void onObTimeOver() {
                      dismiss();
                    }
                  });
              // 下载类广告设置下载监听
              if (ad.getInteractionType() == 4) {
                ad.setDownloadListener(
                    new TTObAppDownloadListener() {
                      boolean hasShow = false;

                      @Override
                      public void onIdle() {
                      }

                      @Override
                      public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!hasShow) {
                          hasShow = true;
                        }
                      }

                      @Override
                      public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                      }

                      @Override
                      public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                      }

                      @Override
                      public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                      }

                      @Override
                      public void onInstalled(String fileName, String appName) {
                      }
                    });
              }
            }
          }
        },
        3000);
  }

  private void createCountDown() {
    // Five seconds in total with a tick each second; it is built here but started only from
    // onObShow.
    skipCountDown = new CountDownTimer(5000, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {
        skipButton.setVisibility(View.VISIBLE);
        // The label rounds up: with about 4,990 ms left, 4990 / 1000 + 1 shows 5, and with 990 ms
        // left it shows 1.
        skipButton.setText("跳过 " + (millisUntilFinished / 1000 + 1));
      }

      @Override
      public void onFinish() {
        // dismiss nulls the field, but this timer object still runs the reporting that follows.
        dismiss();
        long endTime = SystemClock.elapsedRealtime();
        Long startTime = GameStatsCache.getTimes().get("splash_ad_load");
        GameStatsCache.reportDuration(
            "Game/SplashAd",
            "view_ad_container_autoskip",
            "close",
            endTime - (startTime == null ? 0 : startTime)
        );
        SplashStats.reportAdEvent("close", "", "");
      }
    };
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Consuming every touch keeps taps from reaching views beneath the splash while it is visible.
    return true;
  }

  private void showView() {
    setVisibility(View.VISIBLE);
    if (stateListener != null) {
      stateListener.onSplashShown();
    }
  }

  /**
   * Every exit path ends here, and each call notifies onSplashHidden again if the listener is set.
   */
  private void dismiss() {
    setVisibility(View.GONE);
    // A running countdown stops here. Once nulled, later skip clicks and onObShow no longer reach
    // the timer.
    if (skipCountDown != null) {
      skipCountDown.cancel();
    }
    skipCountDown = null;
    if (stateListener != null) {
      stateListener.onSplashHidden();
    }
  }

  public void setAdStateListener(AdStateListener listener) {
    this.stateListener = listener;
  }

  @Override
  public void handleMessage(Message msg) {
    // Only what 1, the fallback message, is acted on; other codes are ignored.
    switch (msg.what) {
      case 1:
        if (!splashReady) {
          dismiss();
        }
        break;
    }
  }

  /**
   * onSplashShown fires when loading starts in showView, and onSplashHidden fires on each dismiss.
   */
  public interface AdStateListener {

    void onSplashShown();

    void onSplashHidden();
  }
}
