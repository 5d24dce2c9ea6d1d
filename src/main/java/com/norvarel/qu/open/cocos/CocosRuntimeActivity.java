/*
 * Hosts a Cocos game runtime in an activity, with a transparent web view layered over the game
 * view as a "game board". onCreate reads the app id, platform, token, game info and config from
 * the intent, builds the views and a loading view, and attaches a GameBridge to a custom command
 * object. onStart checks for a login token and then starts the runtime once; on success a
 * LaunchManager drives the RuntimeLaunchListener callbacks below. Those callbacks update the
 * loading view and report tracking events, and store game info, core info, launch JSON and the JS
 * entry path in fields. onLaunchSuccess then calls runGame, which reads those fields. Lifecycle,
 * permission and result calls are passed on to the game handle once it exists, and finishing the
 * activity ends the process by default.
 */
package com.norvarel.qu.open.cocos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cocos.game.CocosGameHandle;
import com.cocos.game.CocosGame;
import com.cocos.game.CocosGameRuntime;
import com.norvarel.framework.core.utils.ActivityStateUtils;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.game.words.R;
import com.norvarel.platform.datatracker.DataTracker;
import com.norvarel.platform.log.Logger;
import com.norvarel.qu.open.IH5LocaleBridge;
import com.norvarel.qu.open.QApp;
import com.norvarel.qu.open.cocos.container.LaunchManager;
import com.norvarel.qu.open.cocos.data.CallInfo;
import com.norvarel.qu.open.cocos.data.CocosRuntimeConfig;
import com.norvarel.qu.open.cocos.data.RuntimeCoreInfo;
import com.norvarel.qu.open.cocos.interfaces.ICocosContext;
import com.norvarel.qu.open.cocos.interfaces.IGameLoadingView;
import com.norvarel.qu.open.cocos.interfaces.ResourceType;
import com.norvarel.qu.open.cocos.interfaces.RuntimeLaunchListener;
import com.norvarel.qu.open.cocos.request.model.CocosGameInfo;
import com.norvarel.qu.open.cocos.request.model.GToken;
import com.norvarel.qu.open.cocos.request.model.JumpGameInfo;
import com.norvarel.qu.open.cocos.view.CocosBridgeContainerLayout;
import com.norvarel.qu.open.cocos.view.GameLoadingViewFactory;
import com.norvarel.qu.open.single.activity.QRuntimeCocosActivity;
import com.norvarel.qu.open.single.bridge.GameBridge;
import com.norvarel.qu.open.web.qruntime.webview.QWebView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the ICocosContext and as the launch listener handed to LaunchManager in onStart.
 * Subclasses can hook the init and run stages and can override exitProcessWhenFinished.
 */
public class CocosRuntimeActivity
  extends QRuntimeCocosActivity
  implements ICocosContext, RuntimeLaunchListener
{
  /**
   * The values mCocosGameBoardState is set to and compared with.
   */
  private static final int COCOS_GAME_BOARD_HIDDEN = 1;
  /**
   * NONE is the starting state: until a board is shown or hidden, onPause leaves the view stacking
   * as it is.
   */
  private static final int COCOS_GAME_BOARD_NONE = 0;
  private static final int COCOS_GAME_BOARD_SHOWN = 2;
  private static final String TAG = CocosRuntimeActivity.class.getSimpleName();
  /**
   * Set to true in onCreate; nothing in this class sets it back to false.
   */
  public static boolean hasRunning = false;
  private Activity activity;
  private String appid;
  private CocosRuntimeConfig config;
  /**
   * Path reported by onDownloadJsSuccess. runGame uses it as the custom JS entry only when
   * config.jsSDKEntry is empty.
   */
  private String jsPath;
  /**
   * JSON launch options built in onGetGameInfoSuccess from the jump URL. It stays null when there
   * is no jump URL or either URL fails to parse, and runGame then omits the option.
   */
  private String jsonParam;
  private CocosBridgeContainerLayout mCocosGameView;
  private RelativeLayout mCocosGameViewLayout;
  private int mCocosGameBoardState = COCOS_GAME_BOARD_NONE;
  private GameCustomCommand mCustomCommand;
  /**
   * Set in onGameHandleCreated and cleared when exitGame succeeds. Every forwarding method checks
   * it for null, so calls made before the game starts or after it exits do nothing.
   */
  private CocosGameHandle mGameHandle;
  private LaunchManager mGameLaunchManager;
  private IGameLoadingView mLoadingView;
  private CocosGameRuntime mRuntime;
  /**
   * Filled by onGetGameInfoSuccess. runGame and onGameHandleCreated read its version when the core
   * is dynamic, so game info must arrive before the launch succeeds.
   */
  private RuntimeCoreInfo mRuntimeCoreInfo;
  private QWebView mWebView;
  private String platform;
  /**
   * Taken from the extras. onGetGameInfoSuccess replaces it with the jump URL when it is empty.
   */
  private String webviewUrl;
  
  @Override
  protected int getContentLayoutId()
  {
    return R.layout.cocos_activity_layout;
  }
  
  /**
   * Raised once per callHandler under the instance lock, so ids start at 1 and are not repeated
   * within one activity.
   */
  private int callID = 0;
  public boolean hasInit = false;
  private String usrId = "";
  /**
   * Both may stay null when the intent lacks them; onGetGameInfoSuccess replaces gameInfo with the
   * fetched value.
   */
  private GToken gToken = null;
  private CocosGameInfo gameInfo = null;
  /**
   * Registered on the runtime after init. The activity exits when extra is empty, or when extra
   * parses as JSON with no "win" key. When "win" is present, or extra is not valid JSON, it stays
   * open.
   */
  CocosGameRuntime.GameQueryExitListener mGameQueryExitListener = new CocosGameRuntime.GameQueryExitListener()
  {
    @Override
    public void onQueryExit(String appId, String extra)
    {
      if (TextUtils.isEmpty(extra)) {
        CocosRuntimeActivity.this.exitActivity();
        return;
      }
      try
      {
        if (new JSONObject(extra).opt("win") == null) {
          CocosRuntimeActivity.this.exitActivity();
        }
        return;
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
  };
  
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState)
  {
    // The flag is set before the extras are checked, so it is true even when onCreate returns
    // early.
    super.onCreate(savedInstanceState);
    hasRunning = true;
    
    activity = this;
    Bundle extras = getIntent().getExtras();
    if (extras == null)
    {
      Logger.error(TAG, "CocosRuntimeActivity onCreate extras == null");
      // Returning here leaves mLoadingView null; onStart uses that to skip the runtime init.
      return;
    }
    appid = extras.getString("app_id", "");
    platform = extras.getString("platform", "");
    webviewUrl = extras.getString("webview_url", "");
    if ((TextUtils.isEmpty(appid)) || (TextUtils.isEmpty(platform)))
    {
      Logger.error(TAG, "CocosRuntimeActivity extras info error");
      return;
    }
    usrId = extras.getString("user_id", "");
    Intent intent = getIntent();
    if (intent.hasExtra("gtoken")) {
      gToken = intent.getParcelableExtra("gtoken");
    }
    if (intent.hasExtra("gameinfo")) {
      gameInfo = intent.getParcelableExtra("gameinfo");
    }
    if (intent.hasExtra("__cocos_runtime_config__")) {
      config = getIntent().getParcelableExtra("__cocos_runtime_config__");
    }
    // Falls back to the default config when the extra is missing or holds null.
    if (config == null) {
      config = CocosRuntimeConfig.makeDefault();
    }
    // initView must run first, because showLoadingView adds the loading view into mCocosGameView,
    // which initView assigns.
    initView();
    showLoadingView();
    // The command object holds the bridge now, but it only reaches the game in
    // onGameHandleCreated, where it is set as the handle's custom command listener.
    mCustomCommand = new GameCustomCommand(this);
    GameBridge bridge = new GameBridge(this, null);
    mCustomCommand.addJavascriptObject(bridge, bridge.getBridgeName());
  }
  
  private void initView()
  {
    mWebView = getQWebView();
    // setBackground only exists from API 16. The background is fully transparent, so the game
    // view behind can show through.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      mWebView.setBackground(null);
    }
    mWebView.setBackgroundColor(Color.TRANSPARENT);
    mCocosGameView = ((CocosBridgeContainerLayout)getCocosGameView());
    mCocosGameViewLayout = getCocosGameViewLayout();
    // Calls coming out of the container are sent on to callHandler, which wraps them for the
    // game's JavaScript.
    mCocosGameView.setHandler(new CocosBridgeContainerLayout.CallJSHandler()
    {
      @Override
      public void callHandler(String handlerName, Object[] args)
      {
        CocosRuntimeActivity.this.callHandler(handlerName, args);
      }
    });
  }
  
  private void showLoadingView()
  {
    // The loading view is the container's first child. The game view added later lies above it, so
    // onGameHandleCreated brings it back to the front.
    mLoadingView = new GameLoadingViewFactory(activity).build();
    mCocosGameView.addView(mLoadingView.getView());
  }
  
  /**
   * Does nothing when there is no loading view, or when it is already detached from a parent.
   */
  private void hideLoadingView()
  {
    if (mLoadingView != null)
    {
      View loadingView = mLoadingView.getView();
      ViewGroup parent = (ViewGroup)loadingView.getParent();
      if (parent != null) {
        parent.removeView(loadingView);
      }
    }
  }
  
  /**
   * Runs from onLaunchSuccess. It needs mRuntime from init, gameInfo for the app version and
   * config from onCreate, and it stops only when the activity is no longer active.
   */
  private void runGame()
  {
    if (getActivity() == null) {
      return;
    }
    Bundle launchOptions = new Bundle();
    launchOptions.putString("rt_run_opt_version", gameInfo.getGameAppInfo().version);
    launchOptions.putInt("rt_run_debug_skipped_frame_warning_limit", 0);
    if (!TextUtils.isEmpty(jsonParam)) {
      launchOptions.putString("rt_run_opt_app_launch_options", jsonParam);
    }
    // When mRuntime.isCoreDynamic() is true, the core version, description and key come from
    // mRuntimeCoreInfo. Otherwise both version fields are empty and no key is put.
    if (mRuntime.isCoreDynamic())
    {
      launchOptions.putString("rt_run_opt_core_version", mRuntimeCoreInfo.version);
      launchOptions.putString("rt_run_opt_core_version_desc", mRuntimeCoreInfo.desc);
      launchOptions.putString("rt_run_opt_core_secret_key", mRuntimeCoreInfo.key);
    }
    else
    {
      launchOptions.putString("rt_run_opt_core_version", "");
      launchOptions.putString("rt_run_opt_core_version_desc", "");
    }
    launchOptions.putBoolean("rt_run_opt_enable_third_script", true);
    launchOptions.putBoolean("rt_run_debug_enable_debugger", config.enableDebugger);
    launchOptions.putBoolean("rt_run_debug_enable_debugger_waiting", config.enableDebugWaitter);
    launchOptions.putBoolean("rt_run_debug_enable_vconsole", config.enableVconsole);
    launchOptions.putBoolean("rt_run_debug_show_debug_view", config.showDebugView);
    launchOptions.putBoolean("enable_vconsole", true);
    // A configured SDK entry wins over the downloaded script. When both are empty, the key is left
    // out and the runtime uses its own entry.
    if (!TextUtils.isEmpty(config.jsSDKEntry)) {
      launchOptions.putString("rt_run_opt_custom_js_entry", config.jsSDKEntry);
    } else {
      if (!TextUtils.isEmpty(jsPath)) {
        launchOptions.putString("rt_run_opt_custom_js_entry", jsPath);
      }
    }
    mRuntime.runGame(getActivity(), appid, launchOptions, new CocosGameRuntime.GameRunListener()
    {
      @Override
      public void onGameHandleCreated(CocosGameHandle handle)
      {
        mLoadingView.setTipText("初始化游戏环境");
        mGameHandle = handle;
        // The handle's game view is cast to RelativeLayout before it is added to the container.
        mCocosGameView.addView((RelativeLayout)mGameHandle.getGameView());
        mLoadingView.getView().bringToFront();
        if ((mRuntime.isCoreDynamic()) && (mRuntime.isCoreDynamic()))
        {
          if (mRuntimeCoreInfo.version.compareTo("1.2.1") > 0) {}
        }
        // Custom commands need a bundled core or a dynamic core newer than 1.1.0
        if ((!mRuntime.isCoreDynamic()) || (mRuntime.isCoreDynamic() && mRuntimeCoreInfo.version.compareTo("1.1.0") > 0))
        {
          // Versions are compared with String.compareTo on the version strings.
          mGameHandle.setCustomCommandListener(mCustomCommand);
        }
        mGameHandle.setGameDrawFrameListener(new CocosGameHandle.GameDrawFrameListener()
        {
          private static final long FPS_SAMPLE_DURATION = 120000L;
          private int count = 0;
          private long startTimeStamp = SystemClock.elapsedRealtime();
          
          // Counts frames until the sample window ends, then reports the average fps once and stops listening
          @Override
          public void onDrawFrame()
          {
            // With FPS_SAMPLE_DURATION at 120000 ms, the first frame at or after two minutes
            // triggers the report.
            if (SystemClock.elapsedRealtime() - startTimeStamp >= FPS_SAMPLE_DURATION)
            {
              Map<String, Object> map = new HashMap<>(1);
              // The elapsed time is cut to whole seconds before dividing. For example, 7200 frames
              // over 120700 ms gives 7200 / 120 = 60.0.
              map.put("fps", count * 1.0F / ((SystemClock.elapsedRealtime() - startTimeStamp) / 1000L));
              reportImmediate("fps", map);
              // Removing the listener makes this a one-time sample, so later frames no longer
              // count.
              mGameHandle.setGameDrawFrameListener(null);
              return;
            }
            count += 1;
          }
        });
        reportImmediate("game_handle_created");
      }
      
      @Override
      public void onSuccess()
      {
        Logger.info(TAG, "runGame onSuccess!");
        // Calls window.onGameRunning only if the page defines it, so a game without it raises no
        // script error.
        runScript("window.onGameRunning && window.onGameRunning()");
        // The loading view is hidden rather than removed, so the retry paths can still use it.
        mLoadingView.getView().setVisibility(View.GONE);
        reportImmediate("game_handle_success");
        onCocosGameRun();
      }
      
      @Override
      public void onFailure(Throwable throwable)
      {
        Logger.error(TAG, "runGame onFailure:" + throwable);
        // On failure the loading view stays in place and shows the message; nothing is retried.
        mLoadingView.setTipText(String.format("启动游戏失败!(%s)", new Object[] { throwable.getMessage() }));
        reportImmediate("game_handle_failure", throwable);
        onCocosGameRunFailed(throwable);
      }
    });
    // Runs as soon as the run request is made, without waiting for its outcome.
    onCocosRuntimeRun();
  }
  
  /**
   * Does nothing until a game handle exists, and again after exit has cleared it.
   */
  protected void runScript(String scriptContent)
  {
    if (mGameHandle != null) {
      mGameHandle.runScript(scriptContent, null);
    }
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    // onCreate returned early for missing extras, so there is no game to start.
    if (mLoadingView == null) {
      return;
    }
    QApp app = QApp.get();
    if ((app == null) || (app.getLocaleBridge() == null) || (getActivity() == null))
    {
      Logger.error(TAG, "CocosRuntimeActivity QApp local bridge is null");
      return;
    }
    IH5LocaleBridge bridge = app.getLocaleBridge();
    String token = bridge.getToken(getActivity());
    if (TextUtils.isEmpty(token))
    {
      // Returns without touching hasInit, so the onStart that follows the login screen tries again
      // with the new token.
      bridge.login(getActivity());
      return;
    }
    // hasInit is set before the asynchronous init, so later onStart calls do not start it again. A
    // failure clears it, so the next onStart retries.
    if (!hasInit)
    {
      hasInit = true;
      CocosGame.initRuntime(getActivity(), usrId, RuntimeGameEnv.buildRuntimeOptions(getActivity()), new CocosGameRuntime.RuntimeInitializeListener()
      {
        @Override
        public void onSuccess(CocosGameRuntime runtime)
        {
          Logger.debug(TAG, "initRuntime onSuccess");
          mRuntime = runtime;
          // The token read above and this activity as listener are passed in; the manager's
          // progress comes back through the callbacks below.
          mGameLaunchManager = new LaunchManager(getActivity(), appid, platform, token, gToken, gameInfo, mRuntime, CocosRuntimeActivity.this);
          mGameLaunchManager.launch();
          mRuntime.setGameQueryExitListener(mGameQueryExitListener);
          reportImmediate("init_success");
        }
        
        @Override
        public void onFailure(Throwable throwable)
        {
          Logger.error(TAG, "initRuntime onFailure: " + throwable.getMessage());
          hasInit = false;
          mLoadingView.setTipText(String.format("启动游戏失败!(%s)", new Object[] { throwable.getMessage() }));
          reportImmediate("init_failure");
        }
      });
      // Runs right after the init request is made, whether it succeeds or fails.
      onCocosRuntimeInit();
    }
  }
  
  /**
   * Empty hooks for subclasses, each called at one stage: init requested, run requested, game
   * running, run failed.
   */
  protected void onCocosRuntimeInit() {}
  
  protected void onCocosRuntimeRun() {}
  
  protected void onCocosGameRun() {}
  
  protected void onCocosGameRunFailed(Throwable throwable) {}
  
  @Override
  protected void onPause()
  {
    // Pauses both the game handle and the web view, including the WebView timers that resumeTimers
    // in onResume starts again.
    super.onPause();
    if (mGameHandle != null) {
      mGameHandle.onPause();
    }
    if (mWebView != null)
    {
      mWebView.onPause();
      mWebView.pauseTimers();
    }
    if ((mWebView != null) && (mCocosGameViewLayout != null))
    {
      // Re-applies the board stacking recorded by showGameBoard (SHOWN) or hideGameBoard (HIDDEN).
      // State NONE leaves the order as it is.
      if (mCocosGameBoardState == COCOS_GAME_BOARD_SHOWN)
      {
        mWebView.bringToFront();
      }
      else
      {
        if (mCocosGameBoardState == COCOS_GAME_BOARD_HIDDEN) {
          mCocosGameViewLayout.bringToFront();
        }
      }
    }
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    if (mGameHandle != null) {
      mGameHandle.onResume();
    }
    if (mWebView != null)
    {
      mWebView.onResume();
      mWebView.resumeTimers();
    }
  }
  
  @Override
  public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);
    if (mGameHandle != null) {
      mGameHandle.onWindowFocusChanged(hasFocus);
    }
  }
  
  @Override
  protected void onStop()
  {
    super.onStop();
    if (mGameHandle != null) {
      mGameHandle.onStop();
    }
  }
  
  @Override
  protected void onDestroy()
  {
    // With the default exitProcessWhenFinished, the whole process ends once the handle has been
    // destroyed.
    super.onDestroy();
    if (mGameHandle != null) {
      mGameHandle.onDestroy();
    }
    if (exitProcessWhenFinished()) {
      System.exit(0);
    }
  }
  
  /**
   * Starts DaemonService only while the activity still counts as active; super.finish is called
   * either way.
   */
  @Override
  public void finish()
  {
    if (getActivity() != null)
    {
      // DaemonService is started first; the activity then finishes, and with the default true
      // onDestroy ends the process.
      getActivity().startService(new Intent(getActivity(), DaemonService.class));
    }
    super.finish();
  }
  
  /**
   * Subclasses return false to keep the process alive after onDestroy.
   */
  protected boolean exitProcessWhenFinished()
  {
    return true;
  }
  
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
  {
    // Only these request codes are forwarded, and only to a game handle that exists. Other codes
    // are ignored and super is not called.
    if (((requestCode != 65501) && (requestCode != 65503)) || (mGameHandle == null)) {
      return;
    }
    mGameHandle.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Only these request codes reach the game handle, if one exists. Other results are dropped
    // without calling super.
    if (((requestCode != 65502) && (requestCode != 65504)) || (mGameHandle == null)) {
      return;
    }
    mGameHandle.onActivityResult(requestCode, resultCode, data);
  }
  
  /**
   * Does nothing until both the runtime and a handle exist. The handle is cleared before finish,
   * so lifecycle calls during teardown no longer reach it. On failure the activity stays open.
   */
  public void exitActivity()
  {
    if ((mRuntime == null) || (mGameHandle == null)) {
      return;
    }
    mRuntime.exitGame(appid, new CocosGameRuntime.GameExitListener()
    {
      @Override
      public void onSuccess()
      {
        mGameHandle = null;
        finish();
      }
      
      @Override
      public void onFailure(Throwable throwable)
      {
        Log.e(TAG, "exitGame onFailure:", throwable);
      }
    });
  }
  
  @Override
  public void onLaunchStart()
  {
    // Shows the first tip text of the launch sequence.
    mLoadingView.setTipText("开始");
  }
  
  @Override
  public void onLaunchSuccess()
  {
    // runGame reads gameInfo, mRuntimeCoreInfo, jsonParam and jsPath, so the callbacks that set
    // them must come before this one.
    runGame();
  }
  
  /**
   * Stores the fetched info and core info for runGame, and builds the launch JSON from the jump
   * URL. The get_game_success event is reported even when URL parsing fails.
   */
  @Override
  public void onGetGameInfoSuccess(GToken token, CocosGameInfo gameInfo)
  {
    if (getActivity() == null) {
      return;
    }
    this.gameInfo = gameInfo;
    mRuntimeCoreInfo = gameInfo.getCocosCoreInfo();
    mLoadingView.setGameInfo(gameInfo.getGameAppInfo());
    JumpGameInfo jumpGameInfo = gameInfo.getJumpGameInfo();
    if (jumpGameInfo != null)
    {
      if (!TextUtils.isEmpty(jumpGameInfo.getUrl()))
      {
        // Build location-like launch options from the jump url merged with the webview url query
        try
        {
          // A MalformedURLException from either URL skips the rest of the block, so jsonParam
          // keeps its old value.
          URL jumpURL = new URL(jumpGameInfo.getUrl());
          if (TextUtils.isEmpty(webviewUrl)) {
            webviewUrl = jumpGameInfo.getUrl();
          }
          URL webviewURL = new URL(webviewUrl);
          // A webview url that is the jump url itself (as when none was given) adds no query.
          String query = TextUtils.equals(webviewUrl, jumpGameInfo.getUrl()) ? null : webviewURL.getQuery();
          String href = new StringBuilder().append(jumpGameInfo.getUrl()).append(TextUtils.isEmpty(query) ? "" : (TextUtils.isEmpty(jumpURL.getQuery()) ? "?" : "&") + query).toString();
          // If the jump url query is "a=1" and the webview url query is "b=2", search becomes
          // "?a=1&b=2" and href becomes the jump url plus "&b=2". A URL without a query adds no
          // text, and search is empty when neither has one.
          String search = new StringBuilder().append(TextUtils.isEmpty(jumpURL.getQuery()) ? "" : "&" + jumpURL.getQuery()).append(TextUtils.isEmpty(query) ? "" : "&" + query).toString().replaceFirst("^&", "?");
          Map<String, Object> map = new HashMap<>();
          map.put("href", href);
          map.put("packageName", "" + getActivity().getPackageName());
          map.put("search", search);
          map.put("host", jumpURL.getHost());
          map.put("pathname", jumpURL.getPath());
          // The protocol gets a trailing colon, so "https" becomes "https:".
          map.put("protocol", jumpURL.getProtocol() + ":");
          jsonParam = JSONUtils.toJSON(map);
        }
        catch (MalformedURLException e)
        {
          e.printStackTrace();
        }
      }
    }
    reportImmediate("get_game_success");
  }
  
  @Override
  public void onGetGameInfoFailed(Throwable throwable)
  {
    // The error view's retry action starts the whole launch again through the same manager.
    mLoadingView.showError("获取游戏信息失败", () -> {
    mGameLaunchManager.launch();
  });
    reportImmediate("get_game_failed", throwable);
  }
  
  @Override
  public void onGetGameInfoCancel() {}
  
  @Override
  public void onDownloadJsSuccess(String jsPath)
  {
    // Only stores the path; runGame reads it later.
    this.jsPath = jsPath;
  }
  
  @Override
  public void onDownloadJsFail()
  {
    // A failed SDK script download can be retried from the error view, which launches again from
    // the start.
    mLoadingView.showError("加载game sdk 失败", () -> {
            mGameLaunchManager.launch();
        });
    reportImmediate("download_js_fail");
  }
  
  /**
   * Types other than core and game package leave the tip unchanged.
   */
  @Override
  public void onCheckStart(ResourceType type)
  {
    if (type == ResourceType.COCOS_CORE)
    {
      mLoadingView.setTipText("游戏安装中");
      return;
    }
    if (type == ResourceType.GAME_PACKAGE) {
      mLoadingView.setTipText("检查游戏版本");
    }
  }
  
  @Override
  public void onCheckSuccess(ResourceType type)
  {
    if (type == ResourceType.COCOS_CORE)
    {
      mLoadingView.setTipText("检查Core结果:已安装");
    }
    else if (type == ResourceType.GAME_PACKAGE)
    {
      mLoadingView.setTipText("检查游戏结果:已安装");
    }
    reportImmediate("check_success");
  }
  
  @Override
  public void onCheckFailure(ResourceType type, Throwable throwable)
  {
    String msg = null;
    if (type == ResourceType.COCOS_CORE)
    {
      // The throwable's toString, which includes its class name, goes into the message.
      msg = String.format(Locale.US, "检查Core版本号失败!(%s)", new Object[] { throwable });
    }
    else if (type == ResourceType.GAME_PACKAGE)
    {
      msg = String.format(Locale.US, "检查游戏版本错误!(%s)", new Object[] { throwable });
    }
    mLoadingView.setTipText(msg);
    // reportImmediate maps any type other than COCOS_CORE to "game_pack".
    reportImmediate("check_failure", type, throwable, null);
  }
  
  @Override
  public void onInstallStart(ResourceType type)
  {
    if (type == ResourceType.COCOS_CORE)
    {
      mLoadingView.setTipText("游戏安装中");
      return;
    }
    if (type == ResourceType.GAME_PACKAGE) {
      mLoadingView.setTipText("安装游戏包");
    }
  }
  
  @Override
  public void onInstallSuccess(ResourceType type)
  {
    if (type == ResourceType.COCOS_CORE)
    {
      mLoadingView.setTipText("安装Core包完成");
    }
    else if (type == ResourceType.GAME_PACKAGE)
    {
      mLoadingView.setTipText("安装游戏包完成!");
    }
    reportImmediate("install_success", type, null, null);
  }
  
  /**
   * The core message uses the throwable's getMessage, while the package message uses its toString.
   * Both offer a retry that calls launch again.
   */
  @Override
  public void onInstallFailure(ResourceType type, Throwable throwable)
  {
    String msg;
    if (type == ResourceType.COCOS_CORE)
    {
      msg = String.format(Locale.US, "Core包安装失败!(%s)", new Object[] { throwable.getMessage() });
      mLoadingView.showError(msg, () -> {
        mGameLaunchManager.launch();
      });
    }
    else if (type == ResourceType.GAME_PACKAGE)
    {
      msg = String.format(Locale.US, "游戏包安装失败!(%s)", new Object[] { throwable });
      mLoadingView.showError(msg, () -> {
        mGameLaunchManager.launch();
      });
    }
    reportImmediate("install_failure", type, throwable, null);
  }
  
  @Override
  public void onDownloadStart(ResourceType type)
  {
    if (type == ResourceType.COCOS_CORE)
    {
      mLoadingView.setTipText("下载Core包");
      return;
    }
    if (type == ResourceType.GAME_PACKAGE) {
      mLoadingView.setTipText("下载游戏包");
    }
  }
  
  @Override
  public void onDownloadProgress(ResourceType type, long curCount, long totalCount)
  {
    if (type == ResourceType.COCOS_CORE)
    {
      // Both resource types pass the raw byte counts to the same progress display.
      mLoadingView.updateProgress(curCount, totalCount);
      return;
    }
    if (type == ResourceType.GAME_PACKAGE) {
      mLoadingView.updateProgress(curCount, totalCount);
    }
  }
  
  @Override
  public void onDownloadRetry(ResourceType type, int retryCount)
  {
    if (type == ResourceType.COCOS_CORE)
    {
      mLoadingView.setTipText("重新下载Core包");
      return;
    }
    if (type == ResourceType.GAME_PACKAGE) {
      mLoadingView.setTipText("重新下载游戏包");
    }
  }
  
  @Override
  public void onDownloadSuccess(ResourceType type, String localPath)
  {
    if (type == ResourceType.COCOS_CORE)
    {
      mLoadingView.setTipText("下载Core包完成");
    }
    else if (type == ResourceType.GAME_PACKAGE)
    {
      mLoadingView.setTipText("下载游戏包完成");
    }
    // A download_success event is reported for every type, including ones that get no tip text.
    reportImmediate("download_success", type, null, null);
  }
  
  @Override
  public void onDownloadFailure(ResourceType type, Throwable throwable)
  {
    String msg;
    if (type == ResourceType.COCOS_CORE)
    {
      msg = String.format(Locale.US, "Core包下载失败!(%s)", new Object[] { throwable });
      mLoadingView.showError(msg, () -> {
        mGameLaunchManager.launch();
      });
    }
    else if (type == ResourceType.GAME_PACKAGE)
    {
      msg = String.format(Locale.US, "游戏包下载失败!(%s)", new Object[] { throwable });
      mLoadingView.showError(msg, () -> {
        mGameLaunchManager.launch();
      });
    }
    reportImmediate("download_failure", type, throwable, null);
  }
  
  /**
   * Returns null once ActivityStateUtils no longer reports this activity as active. Callers such
   * as runGame and onGetGameInfoSuccess treat null as a signal to stop.
   */
  @Override
  public Activity getActivity()
  {
    if (!ActivityStateUtils.isActive(this)) {
      return null;
    }
    return this;
  }
  
  @Override
  public Context getContext()
  {
    return getActivity();
  }
  
  @Override
  public View getView()
  {
    return mCocosGameView;
  }
  
  /**
   * Returns false for an empty URL or when there is no web view. The URL is loaded only when it
   * differs from the current one, so repeated calls do not reload the board.
   */
  public boolean createGameBoard(String url)
  {
    if ((!TextUtils.isEmpty(url) && (mWebView != null)))
    {
      mWebView.setVisibility(View.VISIBLE);
      if (!TextUtils.equals(url, mWebView.getUrl()))
      {
        mWebView.loadUrl(url);
      }
      return true;
    }
    return false;
  }
  
  public boolean showGameBoard()
  {
    // The state is recorded before the null check, so onPause reapplies the stacking even when
    // this call had no web view.
    mCocosGameBoardState = COCOS_GAME_BOARD_SHOWN;
    boolean shown = false;
    if (mWebView != null)
    {
      if (mWebView.getVisibility() != View.VISIBLE)
      {
        if (mWebView.getVisibility() != View.VISIBLE) {
          mWebView.setVisibility(View.VISIBLE);
        }
      }
      mWebView.bringToFront();
      // Notifies the page's onGameBoardShown handler with no arguments.
      mWebView.callHandler("onGameBoardShown", new String[0]);
      shown = true;
    }
    return shown;
  }
  
  /**
   * Raises the game layout above the web view instead of hiding the web view, so the board page
   * keeps running underneath.
   */
  public boolean hideGameBoard()
  {
    boolean hidden = true;
    mCocosGameBoardState = COCOS_GAME_BOARD_HIDDEN;
    if ((mCocosGameViewLayout != null) && (mWebView != null))
    {
      mCocosGameViewLayout.bringToFront();
      mWebView.callHandler("onGameBoardHidden", new String[0]);
    }
    else
    {
      hidden = false;
    }
    return hidden;
  }
  
  @Override
  public void onVideoComplete()
  {
    Logger.info(TAG, "onVideoComplete");
    // A null argument array is passed to CallInfo as is.
    callHandler("onCompleteShowCPCVideoAD", null);
  }
  
  @Override
  public void onExitWhenVideoNotComplete()
  {
    Logger.info(TAG, "onExitWhenVideoNotComplete");
    callHandler("onExitWhenVideoNotComplete", null);
  }
  
  @Override
  public void onAdLoadResult(int adType, int resultCode) {}
  
  /**
   * Each call uses up an id and is logged even when no game handle exists, in which case the
   * message is dropped.
   */
  public synchronized <T> void callHandler(String handlerName, Object[] args)
  {
    callID += 1;
    CallInfo callInfo = new CallInfo(handlerName, callID, args);
    Logger.info(TAG, "callHandler --- " + callInfo.toString());
    if (mGameHandle != null) {
      // CallInfo's string form is placed directly into the script as the argument to
      // window._handleMessageFromNative.
      mGameHandle.runScript(String.format("window._handleMessageFromNative(%s)", new Object[] { callInfo.toString() }), null);
    }
  }
  
  protected String getAppId()
  {
    return appid;
  }
  
  protected String getPlatform()
  {
    return platform;
  }
  
  protected void reportImmediate(String eventName, Throwable e)
  {
    reportImmediate(eventName, null, e, null);
  }
  
  protected void reportImmediate(String eventName)
  {
    reportImmediate(eventName, null, null, null);
  }
  
  protected void reportImmediate(String eventName, Map<String, Object> map)
  {
    reportImmediate(eventName, null, null, map);
  }
  
  /**
   * A map passed in by the caller gets the extra keys added in place. app_id and platform are
   * concatenated with "" so that null values are sent as the text "null".
   */
  protected void reportImmediate(String eventName, ResourceType resourceType, Throwable e, Map<String, Object> map)
  {
    if (map == null) {
      map = new HashMap<>();
    }
    if (e != null)
    {
      map.put("err", "" + e);
      map.put("err_msg", "" + printThrowable(e));
    }
    if (resourceType != null) {
      map.put("type", resourceType == ResourceType.COCOS_CORE ? "cocos_core" : "game_pack");
    }
    map.put("app_id", "" + appid);
    map.put("platform", "" + platform);
      DataTracker.newCmdEvent()
              .topic("qukan_client_collect_v2")
        .cmd(12001)
        .map(map)
        .action(eventName)
        .trackImmediate();
  }
  
  protected String printThrowable(Throwable e)
  {
    String msg="";
    try {
      StackTraceElement[] stackTraceElements = e.getStackTrace();
      if (stackTraceElements != null && stackTraceElements.length > 0) {
        for (StackTraceElement element : stackTraceElements) {
          msg += "\nFile:" + element.getFileName() + ", Line: " + element.getLineNumber() + ", MethodName:" + element.getMethodName();
        }
      } else {
        msg = "empty_error";
      }
    } catch (Throwable te) {
      msg = "Opps!";
    }
    return msg;
  }
}
