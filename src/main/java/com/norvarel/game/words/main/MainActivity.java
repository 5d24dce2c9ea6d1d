/*
 * Hosts the game's main screen: a bottom tab bar driven by TabsController, a splash ad view shown
 * at launch, and the exit flow for the back key. onCreate wires the views, the tab controller, an
 * ad broadcast receiver and a TaskManager, then shows the splash. Hiding the splash starts a
 * chain: an upgrade check, then the user-label controller, whose result triggers a reward check
 * and possibly a reward dialog. Flags such as doOnAdHide, upgradeChecked and rewardChecked keep
 * parts of this chain from repeating. EventBus events and launched game pages feed back into tab
 * switching and the withdrawal tip.
 */
package com.norvarel.game.words.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norvarel.framework.annotation.Route;
import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.utils.PreferenceUtil;
import com.norvarel.framework.core.utils.ScreenUtil;
import com.norvarel.framework.ui.toast.ToastUtil;
import com.norvarel.game.common.stats.GameStatsCache;
import com.norvarel.game.common.utils.AppConfig;
import com.norvarel.game.common.util.PageTracker;
import com.norvarel.game.common.utils.PrefUtil;
import com.norvarel.game.common.utils.StatusBarHelper;
import com.norvarel.game.common.upgrade.UpgradeCallback;
import com.norvarel.game.common.upgrade.UpgradeHelper;
import com.norvarel.game.words.AppContext;
import com.norvarel.game.words.GameHelper;
import com.norvarel.game.words.R;
import com.norvarel.game.words.ad.AdEventReceiver;
import com.norvarel.game.words.ad.PangolinAdConstants;
import com.norvarel.game.words.ad.TTAdManagerHolder;
import com.norvarel.game.words.base.ActivityDelegate;
import com.norvarel.game.words.base.LottoStateCallback;
import com.norvarel.game.words.task.manager.TaskManager;
import com.norvarel.game.words.util.ActivityUtils;
import com.norvarel.game.words.dialog.ExitDialog;
import com.norvarel.game.words.main.event.ShowWithdrawalTipsEvent;
import com.norvarel.game.words.main.bottom_tabs.BottomTabsView;
import com.norvarel.game.words.main.bottom_tabs.TabsController;
import com.norvarel.game.words.main.live_video.api.LiveVideoApi;
import com.norvarel.game.words.main.live_video.model.LiveVideoModel;
import com.norvarel.game.words.main.user_label.UserLabelController;
import com.norvarel.game.words.request.ApiCallback;
import com.norvarel.game.words.request.ApiResponse;
import com.norvarel.game.words.request.GameApiException;
import com.norvarel.game.words.request.RewardApi;
import com.norvarel.game.words.request.model.RewardModel;
import com.norvarel.game.words.splash.ADSplashView;
import com.norvarel.game.words.startup.StartupHelper;
import com.norvarel.game.words.ui.BaseActivity;
import com.norvarel.game.words.ui.WebViewActivity;
import com.norvarel.game.words.ui.X5WebViewActivity;
import com.norvarel.qu.open.Const;
import com.norvarel.qu.open.single.utils.QueryUtil;
import com.norvarel.qukan.ui.imageloader.view.NetworkImageView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route("/Game/MainActivity")
public class MainActivity extends BaseActivity implements TabsHost {

  /**
   * Intent extra key read in onNewIntent; a non-empty value names the tab to switch to.
   */
  public static final String TAB_FLAG = "tabFlag";

  /**
   * Weak so the static field does not keep a destroyed activity alive; set in onCreate and read by
   * finishPage.
   */
  private static WeakReference<MainActivity> activityRef = null;

  private BottomTabsView bottomTabs;
  private ADSplashView splashView;

  /**
   * True while an exit-reward request is pending or the exit dialog is on screen, so further back
   * presses fall through to the press-twice-to-quit branch.
   */
  private boolean exitDialogShowing = false;
  /**
   * Once shouldShowExitIntercept sets this to false it returns false straight away for the rest of
   * this activity's life, without re-reading the stored count.
   */
  private boolean exitInterceptEnabled = true;
  /**
   * Time in milliseconds of the last back press that showed the "press again" toast; zero means
   * none yet.
   */
  private long lastBackPressTime = 0;

  private NetworkImageView tipsImage;
  private TabsController tabsController;
  private AdEventReceiver adEventReceiver;
  private TaskManager taskManager;
  private UserLabelController userLabelController;
  /**
   * Set on the first splash hide so that initUserLabel and the forwarded listener call run only
   * once per activity instance.
   */
  private boolean doOnAdHide = false;

  public void setAdStateCallback(ADSplashView.AdStateListener adStateCallback) {
    this.adStateCallback = adStateCallback;
  }

  /**
   * Outside listener that receives onSplashHidden once, after this activity's own hide handling.
   */
  private ADSplashView.AdStateListener adStateCallback;
  /**
   * upgradeChecked makes StartupHelper.onUpgradeChecked run only once even though an upgrade check
   * starts on every splash hide; rewardChecked stays true once any reward check reports a reward.
   */
  private boolean rewardChecked = false, upgradeChecked = false;


  public boolean isDoOnAdHide() {
    return doOnAdHide;
  }


  /**
   * Finishes the most recent MainActivity if it still exists; does nothing before onCreate or
   * after the instance has been collected.
   */
  public static void finishPage() {
    if (activityRef != null) {
      Activity activity = activityRef.get();
      if (null != activity) {
        activity.finish();
      }
    }
  }

  @Override
  public Context getContext() {
    // Returns the application context rather than this activity.
    return getApplicationContext();
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(newBase);
    // Recorded here, before onCreate, so the page-start stat is captured early; onDestroy flushes
    // the cache.
    GameStatsCache.record("Game/MainActivity", "view_page", "start");
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // Registers this instance as the target of finishPage.
    activityRef = new WeakReference<>(this);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      WebView.setWebContentsDebuggingEnabled(TextUtils.equals("release", "debug"));
    }

    // Filter for the banner and rewarded-video ad actions; it is registered below, once the tab
    // controller exists to be handed to the receiver.
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(PangolinAdConstants.PangolinAdType.AD_BANNER.getAction());
    intentFilter.addAction(PangolinAdConstants.PangolinAdType.AD_ENCOURAGE_VIDEO.getAction());
    if (TTAdManagerHolder.isInitialized()) {
      TTAdManagerHolder.get().requestPermissionIfNecessary(this);
    }

    setContentView(R.layout.activity_main);

    // Must follow setContentView so the lookups find the layout's views; the tab controller and
    // setupSplash below depend on those fields.
    initViews();

    tabsController = new TabsController(this, bottomTabs);
    tabsController.setDefaultUrl(getIntent().getStringExtra(Const.WEBVIEW_URL));
    // Restores tab state saved by onSaveInstanceState; a null bundle means a fresh start.
    tabsController.onRestoreState(savedInstanceState);
    registerReceiver(adEventReceiver = new AdEventReceiver(tabsController), intentFilter);

    taskManager = new TaskManager(this);

    setupSplash(savedInstanceState);
    requestLiveVideo();

    // Guarded because registering the same subscriber twice with EventBus throws.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    if (tabsController != null) {
      tabsController.onSaveState(outState);
    }
  }

  @Override
  protected ActivityDelegate createPresenter() {
    return null;
  }

  @Override
  protected void onPrepareViews() {

  }

  /**
   * Fetches live-video data without waiting; the result is stored in AppContext only when the
   * author id and video URL are both present, and failures are ignored.
   */
  private void requestLiveVideo() {
    LiveVideoApi.request(App.get(), new ApiCallback<ApiResponse<LiveVideoModel>>() {
      @Override
      public void onSuccess(ApiResponse<LiveVideoModel> response) {
        LiveVideoModel videoModel = response.data;
        if (videoModel != null && videoModel.authorId != null && videoModel.videoUrl != null) {
          AppContext.getInstance().setLiveVideo(videoModel);
        }
      }

      @Override
      public void onFailure(GameApiException e) {

      }
    });
  }

  private void setupSplash(Bundle savedInstanceState) {

    // The splash listener drives everything after launch: status bar styling, the upgrade check,
    // restoring the withdrawal tip, and the one-time user-label start.
    splashView.setAdStateListener(new ADSplashView.AdStateListener() {
      @Override
      public void onSplashShown() {
        StatusBarHelper.setTransparent(MainActivity.this, 0, null);
      }

      @Override
      public void onSplashHidden() {
        ActivityUtils.exitFullScreen(MainActivity.this);
        StatusBarHelper.setStatusBarColor(MainActivity.this, getResources().getColor(R.color.white), 0);
        StatusBarHelper.setStatusBarLightMode(MainActivity.this);

        // Runs on every hide; only the first completion reaches StartupHelper, because of
        // upgradeChecked.
        checkUpgrade(MainActivity.this);

        // Restores the tip that showWithdrawalTips persisted, so it survives restarts until tapped
        // or hidden.
        if (PrefUtil.getBoolean("key_withdrawaltips_visible_status", false)) {
          if (null != tipsImage) {
            tipsImage.setVisibility(View.VISIBLE);
          }
        }
        if (!doOnAdHide) {
          doOnAdHide = true;
          initUserLabel();
          if (adStateCallback != null) {
            adStateCallback.onSplashHidden();
          }
        }
      }
    });
    splashView.show(this);
  }

  /**
   * Non-forced check; the callback runs StartupHelper once for this activity, however many checks
   * finish.
   */
  private void checkUpgrade(Activity activity) {
    UpgradeHelper helper = UpgradeHelper.with(activity);
    helper.check(false, false, new UpgradeCallback() {
      @Override
      public void onCheckComplete() {
        if (!upgradeChecked) {
          StartupHelper.onUpgradeChecked(MainActivity.this);
          upgradeChecked = true;
        }
      }
    });
  }

  /**
   * Tells the tab controller the ad is gone, then starts the user-label controller; any result
   * from it, whatever its status, leads to syncUserState.
   */
  private void initUserLabel() {
    if (tabsController != null) {
      tabsController.onAdHidden();
    }
    userLabelController = new UserLabelController(this, new LottoStateCallback<String>() {
      @Override
      public void onResult(int status, String data) {
        syncUserState();
      }
    });
    userLabelController.start();
  }

  private void syncUserState() {

    // Asks TaskManager whether a reward was received; the OR keeps rewardChecked true once a
    // reward has been seen, which stops later dialogs.
    taskManager.checkReward(App.get(), new TaskManager.RewardCallback() {
      @Override
      public void onResult(boolean rewardReceived) {

        rewardChecked = rewardChecked || rewardReceived;
        showRewardDialog();

      }
    });
  }

  /**
   * Shows the reward dialog only while no reward has been recorded.
   */
  private void showRewardDialog() {
    if (!rewardChecked) {
      GameHelper.showDialog(MainActivity.this, new Runnable() {
        @Override
        public void run() {
        }
      });
    }
  }

  private void initViews() {
    splashView = findViewById(R.id.ad_splash);
    bottomTabs = findViewById(R.id.btv_bottom);
    tipsImage = findViewById(R.id.main_iv_tips);
  }

  /**
   * Delivered on the main thread because the handler changes view visibility and layout.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onShowWithdrawalTipsThread(ShowWithdrawalTipsEvent event) {
    showWithdrawalTips();
  }

  private void showWithdrawalTips() {
    // Persisted so the tip reappears after the next splash hide until the user taps it or
    // hideWithdrawalTips runs.
    PrefUtil.putBoolean("key_withdrawaltips_visible_status", true);
    tipsImage.setVisibility(View.VISIBLE);
    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tipsImage.getLayoutParams();
    int screenW = ScreenUtil.getScreenWidth(this);
    int count = AppContext.getInstance().getTabConfig().tabs.size();
    // Right margin puts the tip over the middle of the last tab, less 39 dp; for example a 1080 px
    // screen with 4 tabs gives 1080 / 4 / 2 = 135 px, minus the pixel value of 39 dp. Integer
    // division rounds down.
    params.setMargins(0, 0, screenW / count / 2 - ScreenUtil.dpToPx(39.0F), 0);
    tipsImage.setLayoutParams(params);

    tipsImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        tipsImage.setVisibility(View.GONE);
        // The last tab index is count - 1, the tab the tip points at.
        tabsController.selectTab(count - 1);
        PrefUtil.putBoolean("key_withdrawaltips_visible_status", false);
      }
    });
  }

  /**
   * Null check allows calls before initViews has run; clears the persisted flag as well as the
   * view.
   */
  public void hideWithdrawalTips() {
    if (null != tipsImage) {
      tipsImage.setVisibility(View.GONE);
      PrefUtil.putBoolean("key_withdrawaltips_visible_status", false);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Null checks cover onResume running when onCreate did not reach these assignments.
    if (taskManager != null) {
      taskManager.refresh();
    }
    if (tabsController != null) {
      tabsController.onResume();
    }
    com.ss.android.common.applog.AppLog.onResume(this);
    PageTracker.onPageShow("/Game/MainActivity", "");
    PageTracker.reportEvent("/Game/MainActivity", "PAGE_VIEW", "", null);
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (tabsController != null) {
      tabsController.onPause();
    }
    com.ss.android.common.applog.AppLog.onPause(this);
    PageTracker.onPageHide("/Game/MainActivity", "");
    PageTracker.reportEvent("/Game/MainActivity", "leave", "", null);
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    GameStatsCache.flush();
    // Pairs with registerReceiver in onCreate; the same receiver instance must be unregistered.
    if (adEventReceiver != null) {
      unregisterReceiver(adEventReceiver);
    }
    if (tabsController != null) {
      tabsController.onDestroy();
    }
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

      // While the splash is visible, or when the tab controller handles back itself, the press is
      // consumed with no exit logic.
      if (splashView.getVisibility() == View.VISIBLE || tabsController.onBackPressed()) {
        return true;
      }

      if (!exitDialogShowing) {
        if (shouldShowExitIntercept()) {
          // Set before the asynchronous reward request so presses made while it is pending go to
          // the double-press branch instead of starting a second request.
          exitDialogShowing = true;
          // Each outcome (success, failure, cancel) still shows the exit dialog; only success can
          // supply reward data.
          RewardApi.requestExitReward(this, new ApiCallback<ApiResponse<RewardModel>>() {
            @Override
            public void onSuccess(ApiResponse<RewardModel> resp) {
              if (resp != null) {
                showExitDialog(resp.data);
              } else {
                showExitDialog(null);
              }
              exitDialogShowing = false;
            }

            @Override
            public void onFailure(GameApiException e) {
              showExitDialog(null);
              exitDialogShowing = false;
            }

            @Override
            public void onCancel() {
              showExitDialog(null);
              exitDialogShowing = false;
            }
          });
          return true;
        } else if (System.currentTimeMillis() - lastBackPressTime > 2000) {
          ToastUtil.show("再次点击关闭游戏");
          lastBackPressTime = System.currentTimeMillis();
          return true;
        } else {
          finish();
          // Returns false after finish so the default key handling still runs.
          return false;
        }

      } else {
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
          ToastUtil.show("再次点击关闭游戏");
          lastBackPressTime = System.currentTimeMillis();
          return true;
        } else {
          finish();
          return false;
        }
      }
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  /**
   * Builds the exit dialog: "earn" dismisses it and switches to the task tab, "leave" finishes the
   * activity, and close only dismisses. The dismiss listener clears exitDialogShowing whichever
   * path closed it.
   */
  private void showExitDialog(RewardModel rewardModel) {
    ExitDialog dialog = new ExitDialog(this);
    dialog.setReward(rewardModel);
    dialog.setEarnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ActivityUtils.dismissSafely(dialog);
        trackPopupEvent("makemoney", "click");
        switchTabByFlag("task");
      }
    });
    dialog.setLeaveClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ActivityUtils.dismissSafely(dialog);
        trackPopupEvent("leave", "click");
        finish();
      }
    });
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        exitDialogShowing = false;
      }
    });
    dialog.setCloseClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        trackPopupEvent("close", "click");
        ActivityUtils.dismissSafely(dialog);
      }
    });
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        // The daily count is updated when the dialog actually shows, not when it was requested, so
        // failed shows do not count toward the limit.
        exitDialogShowing = true;
        trackPopupEvent("hijack_popup", "exposure");
        String currentDay = ActivityUtils.getToday(), times = PreferenceUtil.getString(MainActivity.this, "exit_intercept_times", "");

        // A stored value containing today's day has its last "_" segment incremented, so "D_2"
        // becomes "D_3". A value from another day, or one whose count fails to parse, restarts at
        // "D_1".
        if (!TextUtils.isEmpty(times) && times.contains(currentDay)) {
          try {
            String newTimes = currentDay + "_" + (Integer.parseInt(times.split("_")[times.split("_").length - 1]) + 1);
            PreferenceUtil.putString(MainActivity.this, "exit_intercept_times", newTimes);
          } catch (Exception e) {
            String newTimes = currentDay + "_" + String.valueOf(1);
            PreferenceUtil.putString(MainActivity.this, "exit_intercept_times", newTimes);
          }
        } else {
          String newTimes = currentDay + "_" + String.valueOf(1);
          PreferenceUtil.putString(MainActivity.this, "exit_intercept_times", newTimes);
        }
      }
    });
    dialog.showSafely(this);
  }

  // The count is stored as "<day>_<times>"; the exit dialog is shown at most three times a day.
  private boolean shouldShowExitIntercept() {
    // Early exit keeps the intercept off once the daily limit has been reached in this activity.
    if (!exitInterceptEnabled) {
      return false;
    }
    String currentDay = ActivityUtils.getToday(), times = PreferenceUtil.getString(this, "exit_intercept_times", "");
    if (!TextUtils.isEmpty(times) && times.contains(currentDay)) {
      try {
        // Reads the count after the last "_"; with 3 or more shown today the intercept is
        // disabled. An unparsable count enables it again.
        if (Integer.parseInt(times.split("_")[times.split("_").length - 1]) >= 3) {
          exitInterceptEnabled = false;
        } else {
          exitInterceptEnabled = true;
        }
      } catch (Exception e) {
        exitInterceptEnabled = true;
      }

    } else {
      exitInterceptEnabled = true;
    }

    return exitInterceptEnabled;
  }

  /**
   * Opens a game URL in a web page activity; the query parameters are parsed into a bundle and
   * added as extras.
   */
  public void openGame(String url) {
    Bundle bundle = QueryUtil.parse(url).getBundle();
    Class webViewClass = WebViewActivity.class;

    // The X5 activity is chosen only when GAME_RUNTIME is "x5" (any case) and the app is not a
    // debug build; otherwise WebViewActivity is used.
    if ("x5".equals(AppConfig.getString(this, "GAME_RUNTIME").toLowerCase()) && !App.isDebug()) {
      webViewClass = X5WebViewActivity.class;
    }

    Intent intent = new Intent(MainActivity.this, webViewClass);
    intent.putExtra(Const.WEBVIEW_URL, buildUrlQuery(url));
    intent.putExtra("show_bar", true);
    intent.putExtra("full_screen", "1");
    intent.putExtra("mode", "home");
    intent.putExtra("webview_mode", 2);
    intent.putExtra("show_loading", false);
    intent.putExtra("open_from", "tab");
    // Added after the fixed extras, so URL parameters with the same keys replace them.
    if (bundle != null) {
      intent.putExtras(bundle);
    }

    // Request code 10000 is checked in onActivityResult, which switches to the task tab when the
    // game page returns.
    startActivityForResult(intent, 10000);
    overridePendingTransition(0, 0);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // A tab flag switches tabs without replacing the stored intent; other intents become the
    // current intent and go to the tab controller.
    if (!TextUtils.isEmpty(intent.getStringExtra(TAB_FLAG))) {
      switchTabByFlag(intent.getStringExtra(TAB_FLAG));
    } else {
      setIntent(intent);
      tabsController.onNewIntent(intent);
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Null check covers focus changes that arrive before the controller is created.
    if (tabsController != null) {
      tabsController.onWindowFocusChanged(hasFocus);
    }
  }

  @Override
  protected void onPostCreate() {
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any result code for request 10000, including cancel, leads to the task tab.
    if (requestCode == 10000) {
      tabsController.switchTab("task");
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  private String buildUrlQuery(String url) {
    String query = "";
    if (!TextUtils.isEmpty(query)) {
      int paramSymbolPos = url.indexOf("?");
      if (paramSymbolPos == -1) {
      } else {
        query = "?" + url.substring(paramSymbolPos + 1);
      }
    } else {
      query = url;
    }

    return query;
  }

  /**
   * TabsHost methods, delegated to the tab controller; they assume onCreate has already created
   * it.
   */
  @Override
  public void setTabsVisibility(boolean visibility) {
    tabsController.setVisibility(visibility);
  }

  @Override
  public boolean getTabsVisibility() {
    return tabsController.isVisible();
  }

  @Override
  public void switchTabByFlag(String tab) {
    tabsController.switchTab(tab);
  }

  /**
   * Reports exit-dialog events under the "Game/RpDialog" page with popup_type "hijack"; page and
   * action name the button or exposure.
   */
  static void trackPopupEvent(String page, String action) {
    HashMap<String, String> attrs = new HashMap<>(4);
    attrs.put("app_id", "");
    attrs.put("popup_type", "hijack");
    PageTracker.reportEvent("Game/RpDialog", page, action, attrs);
  }
}
