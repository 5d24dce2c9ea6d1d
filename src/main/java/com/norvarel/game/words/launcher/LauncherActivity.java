/*
 * Launcher screen that starts login for a logged-out user and hooks itself to the shared lifecycle
 * observer, so each resume tracks the page and, once logged in, loads game info. The presenter
 * drives it through the LauncherView methods. onShowGameInfoErrorUI overlays an error view with a
 * retry button. onOpenHomePage checks the observer's stopped flag and an optional privacy consent
 * before reporting and finishing. setupLaunch registers the observer callback and the EventBus
 * subscription, and onDestroy undoes both. A login event on the bus triggers push setup.
 */
package com.norvarel.game.words.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinotia.innotechpush.BrinotiaPushManager;
import com.norvarel.framework.annotation.Route;
import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.utils.ActivityStateUtils;
import com.norvarel.game.common.stats.GameStatsCache;
import com.norvarel.game.common.util.PageTracker;
import com.norvarel.game.words.GameApplication;
import com.norvarel.game.words.LaunchInitializer;
import com.norvarel.game.words.R;
import com.norvarel.game.words.RemoteConfig;
import com.norvarel.game.words.base.ActivityDelegate;
import com.norvarel.game.words.report.ReportHelper;
import com.norvarel.game.words.request.RequestInitializer;
import com.norvarel.game.words.ui.BaseActivity;
import com.norvarel.open.averse.PrivacyDialogHelper;
import com.norvarel.open.qbase.account.AccountHelper;
import com.norvarel.open.webcache.WebCacheManager;
import com.norvarel.qu.open.single.utils.PropertyUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route("/Game/LaunchActivity")
public class LauncherActivity extends BaseActivity implements LauncherView {

  private View errorView;
  private LaucherLifecycleObserver.ResumeListener resumeListener;

  @Override
  protected ActivityDelegate createPresenter() {
    return newPresenter();
  }

  /**
   * Protected so a subclass can supply another LauncherPresenter; every getBasePresenter cast in
   * this class relies on the presenter being a LauncherPresenter.
   */
  protected LauncherPresenter newPresenter() {
    return new LauncherPresenter();
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Only a logged-out user starts login here; a logged-in user gets game info from the resume
    // callback instead.
    if (!AccountHelper.isLogin()) {
      ((LauncherPresenter) getBasePresenter()).startLogin();
    }

    RequestInitializer.init(App.get(), "");
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(newBase);
    // This runs in attachBaseContext, before onCreate, so the cache is initialised and the page
    // start recorded as early as the activity allows.
    GameStatsCache.init();

    GameStatsCache.record("Game/LaunchActivity", "view_page", "start");
  }

  @Override
  protected void setupLaunch() {
    GameApplication.getInstance().makeSureApplicationInit();

    Intent intent = getIntent();
    // A launcher-icon start (MAIN action with LAUNCHER category) into a task that already has
    // activities below this one closes this copy. It skips all setup, so the existing task comes
    // to the front unchanged.
    if (!isTaskRoot()) {
      String action = intent.getAction();
      if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
        finish();
        return;
      }
    }

    LaucherLifecycleObserver instance = LaucherLifecycleObserver.getInstance();
    // Runs on every ON_RESUME, not just the first. It replaces any callback set earlier on the
    // shared observer. onDestroy clears it, so the shared observer does not keep this activity.
    instance.setCallback(resumeListener = new LaucherLifecycleObserver.ResumeListener() {
      @Override
      public void onResume() {
        PageTracker.trackPage("/Game/LaunchActivity", "/Game/LaunchActivity");
        com.norvarel.game.common.AppEventTracker.onEvent("START_APP");
        if (AccountHelper.isLogin()) {
          ((LauncherPresenter) getBasePresenter()).loadGameInfo();
        }
      }
    });
    // Observing this activity's lifecycle makes the shared stopped flag and resume callback follow
    // this activity's ON_STOP and ON_RESUME.
    getLifecycle().addObserver(instance);

    // The early finish above returns before this line, which is why onDestroy checks isRegistered
    // before unregistering.
    EventBus.getDefault().register(this);

    LaunchInitializer.init(this);
    WebCacheManager.getInstance().init(this);
  }

  @Override
  protected void onDestroy() {
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
    // removeCallback clears the shared callback only if it is still this activity's listener, so a
    // newer launcher's callback survives.
    LaucherLifecycleObserver.getInstance().removeCallback(resumeListener);
    super.onDestroy();
  }

  @Override
  public void onShowGameInfoErrorUI(final String requestId, int errorCode) {
    // Inflated once and added on top of the decor view so it covers the whole window; later errors
    // reuse the same view.
    if (errorView == null) {
      ViewGroup decor = (ViewGroup) this.getWindow().getDecorView();
      errorView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_launcher, decor, false);
      decor.addView(errorView);
    }
    errorView.setVisibility(View.VISIBLE);
    ((TextView) errorView.findViewById(R.id.error_tv))
        .setText(getString(R.string.net_error_text) + "\n(错误码:" + errorCode + ")");
    // The listener is replaced on each error, so retry always uses the requestId of the latest
    // failure.
    errorView.findViewById(R.id.retry_tv).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Hidden before retrying so a repeated failure makes it visible again through this same
        // method.
        errorView.setVisibility(View.GONE);
        ((LauncherPresenter) getBasePresenter()).retry(requestId);
      }
    });
  }

  @Override
  public void onOpenHomePage() {
    if (errorView != null && errorView.getVisibility() == View.VISIBLE) {
      errorView.setVisibility(View.GONE);
    }
    // While stopped, the activity stays where it is; the resume callback reloads game info when
    // the user returns.
    if (LaucherLifecycleObserver.getInstance().isStopped()) {
      return;
    }
    if (ActivityStateUtils.isActive(this)) {
      // With the remote flag on, a stored "true" privacy property counts as consent and skips the
      // dialog. Otherwise the dialog decides. Agreeing stores the property and proceeds like the
      // consented path. Refusing finishes without reporting.
      if (RemoteConfig.getInstance().isEnabled("open_privacy_protect")) {
        if ("true".equals(PropertyUtil.getProperty(this, "system", "privacy"))) {
          ReportHelper.report(this);
          overridePendingTransition(0, 0);
          LauncherActivity.this.finish();
        } else {
          if (ActivityStateUtils.isActive(this)) {
            PrivacyDialogHelper.show(this, new com.norvarel.open.averse.callback.PrivacyCallback() {
              @Override
              public void onAgree(int currentState) {
                PropertyUtil.setProperty(LauncherActivity.this.getContext(), "system", "privacy", "true");
                ReportHelper.report(LauncherActivity.this);
                LauncherActivity.this.overridePendingTransition(0, 0);
                LauncherActivity.this.finish();
              }

              @Override
              public void onRefuse() {
                LauncherActivity.this.finish();
              }
            });
          }
        }
      } else {
        // With the flag off, no consent is asked; it reports and closes with no transition
        // animation.
        ReportHelper.report(this);
        overridePendingTransition(0, 0);
        LauncherActivity.this.finish();
      }
    }
  }

  @Override
  public Context getContext() {
    // Returns the application context rather than the activity; onAgree uses it to store the
    // privacy property.
    return getApplicationContext();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(com.norvarel.open.qbase.account.LoginEvent event) {
    initPush();
  }

  /**
   * 初始化相关的push
   */
  private void initPush() {
    // Push setup needs the user id, so it runs only when the account helper reports a login.
    if (AccountHelper.isLogin()) {
      com.norvarel.open.qbase.push.PushInitializer.init(this, AccountHelper.getUserId());
      BrinotiaPushManager.notificationIcon = R.mipmap.app_launcher_icon;
    }
  }
}
