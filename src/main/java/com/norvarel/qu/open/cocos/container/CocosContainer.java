/*
 * Hosts a Cocos game inside an Android activity that a subclass supplies, along with the intent,
 * the web view and both layouts; the subclass also forwards its lifecycle calls here. onCreate
 * reads the launch extras and shows a loading view. onStart then checks for a login token,
 * initialises the Cocos runtime once and hands it to a LaunchManager. The LaunchManager's progress
 * callbacks update the loading view and fill in the game info, launch parameters and SDK script
 * path. When the launch succeeds, runGame starts the game with those values and adds its view
 * under the loading view. The web view game board's z-order, script messages to the game and
 * tracking events all share the same fields.
 */
package com.norvarel.qu.open.cocos.container;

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
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cocos.game.CocosGameHandle;
import com.cocos.game.CocosGameRuntime;
import com.norvarel.framework.core.utils.ActivityStateUtils;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.platform.datatracker.DataTracker;
import com.norvarel.platform.log.Logger;
import com.norvarel.qu.open.IH5LocaleBridge;
import com.norvarel.qu.open.QApp;
import com.norvarel.qu.open.cocos.DaemonService;
import com.norvarel.qu.open.cocos.GameCustomCommand;
import com.norvarel.qu.open.cocos.RuntimeGameEnv;
import com.norvarel.qu.open.cocos.data.CallInfo;
import com.norvarel.qu.open.cocos.data.CocosRuntimeConfig;
import com.norvarel.qu.open.cocos.data.GameAppInfo;
import com.norvarel.qu.open.cocos.data.RuntimeCoreInfo;
import com.norvarel.qu.open.cocos.interfaces.ICocosContext;
import com.norvarel.qu.open.cocos.interfaces.IGameLoadingView;
import com.norvarel.qu.open.cocos.interfaces.ResourceType;
import com.norvarel.qu.open.cocos.interfaces.RuntimeLaunchListener;
import com.norvarel.qu.open.cocos.request.model.CocosGameInfo;
import com.norvarel.qu.open.cocos.request.model.GToken;
import com.norvarel.qu.open.cocos.request.model.JumpGameInfo;
import com.norvarel.qu.open.cocos.view.GameLoadingViewFactory;
import com.norvarel.qu.open.web.qruntime.webview.QWebView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most methods that touch the views or the runtime depend on onCreate having finished with both
 * app id and platform present; otherwise mLoadingView stays null and onStart returns early.
 */
public abstract class CocosContainer implements ICocosContext, RuntimeLaunchListener {

    private static final String TAG = CocosContainer.class.getSimpleName();

    /**
     * Held directly but read through getActivity, which yields null once the activity is no longer
     * alive.
     */
    private Activity activity;

    private String appid;
    private String platform;

    /**
     * Web view for the game board; its z-order against mCocosGameViewLayout is switched by
     * showGameBoard, hideGameBoard and onPause.
     */
    private QWebView mWebView;
    /**
     * Container that holds both the loading view and, once created, the game's own view.
     */
    private FrameLayout mCocosGameView;
    private RelativeLayout mCocosGameViewLayout;

    private IGameLoadingView mLoadingView;

    /**
     * Created only after runtime init succeeds; the retry actions in the error callbacks call
     * launch on this same instance.
     */
    private LaunchManager mGameLaunchManager;

    /**
     * Never null after onCreate passes its checks, because a default config is made when the
     * intent carries none.
     */
    private CocosRuntimeConfig config;

    /**
     * Built with this container in onCreate and attached to the game handle in runGame when the
     * core allows it.
     */
    private GameCustomCommand mCustomCommand;

    /**
     * Guards runtime init in onStart; protected so subclasses can read or reset it.
     */
    protected boolean hasInit = false;

    /**
     * Incremented before each use in callHandler, so the first message carries id 1.
     */
    private int callID = 0;

    /**
     * Passed as the user id to runtime initialisation; empty when the extra is absent.
     */
    private String usrId = "";

    private GToken gToken = null;

    /**
     * Taken first from the intent, then replaced by the fetched info in onGetGameInfoSuccess
     * before runGame reads it.
     */
    private CocosGameInfo gameInfo = null;

    /**
     * Read in runGame only when the runtime reports a dynamic core.
     */
    private RuntimeCoreInfo mRuntimeCoreInfo;

    /**
     * Set by onDownloadJsSuccess; runGame uses it as the custom JS entry only when the config
     * gives none.
     */
    private String jsPath;

    /**
     * JSON built in onGetGameInfoSuccess from the jump game url; when null or empty, runGame
     * leaves out the app launch options entry.
     */
    private String jsonParam;

    /**
     * Taken from the intent extras; if empty, onGetGameInfoSuccess replaces it with the jump url.
     */
    private String webviewUrl;

    protected void onCreate(Activity activity, @Nullable Bundle savedInstanceState) {
        this.activity = activity;

        // getIntent comes from the subclass, so it must already return the activity's intent when
        // onCreate runs.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            Logger.error(TAG, "CocosRuntimeActivity onCreate extras == null");
            return;
        }

        appid = extras.getString("app_id", "");
        platform = extras.getString("platform", "");
        webviewUrl = extras.getString("webview_url", "");
        // Both values are required; returning here leaves the views and loading view unset, which
        // onStart detects through mLoadingView.
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(platform)) {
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

        // The fallback lets runGame read the debug flags without a null check.
        if (config == null) {
            config = CocosRuntimeConfig.makeDefault();
        }


        // initView must run before showLoadingView, which adds to the mCocosGameView fetched
        // there.
        initView();
        showLoadingView();

        mCustomCommand = new GameCustomCommand(this);

    }

    private void initView() {
        mWebView = getQWebView();
        // setBackground exists only from API 16, hence the version check; the transparent colour
        // is set on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebView.setBackground(null);
        }
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mCocosGameView = getCocosGameView();
        mCocosGameViewLayout = getCocosGameViewLayout();
    }

    private void showLoadingView() {
        mLoadingView = new GameLoadingViewFactory(activity).build();
        mCocosGameView.addView(mLoadingView.getView());
    }

    private void hideLoadingView() {
        if (mLoadingView != null) {
            View begLoadingView = mLoadingView.getView();
            ViewGroup parent = (ViewGroup) begLoadingView.getParent();
            if (parent != null) {
                parent.removeView(begLoadingView);
            }
        }
    }


    /**
     * A non-empty cpkPath in the config overrides the package url from the game info and pairs it
     * with an empty hash. Otherwise url and hash both come from the game info, and a null config
     * takes that same branch.
     */
    private static Bundle buildAppOptions(GameAppInfo gameAppInfo, CocosRuntimeConfig config) {
        Bundle appOptions = new Bundle();
        appOptions.putString("rt_game_package_app_id", gameAppInfo.appId);
        appOptions.putString("rt_game_package_version", gameAppInfo.version);

        if (config != null && !TextUtils.isEmpty(config.cpkPath)) {
            appOptions.putString("rt_game_package_url", config.cpkPath);
            appOptions.putString("rt_game_package_hash", "");
        } else {
            appOptions.putString("rt_game_package_url", gameAppInfo.url);
            appOptions.putString("rt_game_package_hash", gameAppInfo.hash);
        }
        return appOptions;
    }

    private CocosGameRuntime mRuntime;

    private CocosGameHandle mGameHandle;

    protected abstract FrameLayout getCocosGameView();

    protected abstract RelativeLayout getCocosGameViewLayout();


    /**
     * Reads gameInfo, and mRuntimeCoreInfo when the core is dynamic, so it relies on
     * onGetGameInfoSuccess having stored them. It returns without launching when the activity is
     * gone.
     */
    private void runGame() {

        if (getActivity() == null) {
            return;
        }

        Bundle launchOptions = new Bundle();
        launchOptions.putString("rt_run_opt_version", gameInfo.getGameAppInfo().version);
        launchOptions.putInt("rt_run_debug_skipped_frame_warning_limit", 0);
        if (!TextUtils.isEmpty(jsonParam)) {
            launchOptions.putString("rt_run_opt_app_launch_options", jsonParam);
        }

        // A dynamic core gets the version, description and key from the fetched core info; a
        // static core gets empty version strings and no key.
        if (mRuntime.isCoreDynamic()) {
            launchOptions.putString("rt_run_opt_core_version", mRuntimeCoreInfo.version);
            launchOptions.putString("rt_run_opt_core_version_desc", mRuntimeCoreInfo.desc);
            launchOptions.putString("rt_run_opt_core_secret_key", mRuntimeCoreInfo.key);
        } else {
            launchOptions.putString("rt_run_opt_core_version", "");
            launchOptions.putString("rt_run_opt_core_version_desc", "");
        }
        launchOptions.putBoolean("rt_run_opt_enable_third_script", true);
        launchOptions.putBoolean("rt_run_debug_enable_debugger", config.enableDebugger);
        launchOptions.putBoolean("rt_run_debug_enable_debugger_waiting", config.enableDebugWaitter);
        launchOptions.putBoolean("rt_run_debug_enable_vconsole", config.enableVconsole);
        launchOptions.putBoolean("rt_run_debug_show_debug_view", config.showDebugView);
        launchOptions.putBoolean("enable_vconsole", true);

        // A JS entry set in the config takes precedence over the downloaded SDK path; with
        // neither, no custom entry is set.
        if (!TextUtils.isEmpty(config.jsSDKEntry)) {
            launchOptions.putString("rt_run_opt_custom_js_entry", config.jsSDKEntry);
        } else if (!TextUtils.isEmpty(jsPath)) {
            launchOptions.putString("rt_run_opt_custom_js_entry", jsPath);
        }

        mRuntime.runGame(getActivity(), appid, launchOptions, new CocosGameRuntime.GameRunListener() {
            @Override
            public void onGameHandleCreated(@NonNull CocosGameHandle handle) {
                // The game view goes into the same container as the loading view, and the loading
                // view is then brought back on top so it keeps covering the game until onSuccess
                // hides it.
                mLoadingView.setTipText("初始化游戏环境");

                mGameHandle = handle;
                RelativeLayout gameView = (RelativeLayout) mGameHandle.getGameView();
                mCocosGameView.addView(gameView);
                mLoadingView.getView().bringToFront();

                if (mRuntime.isCoreDynamic()) {
                    if (mRuntime.isCoreDynamic()) {
                        if (mRuntimeCoreInfo.version.compareTo("1.2.1") > 0) {
                        }
                    }
                }

                // The command listener is attached for a static core, or for a dynamic core whose
                // version string compares above "1.1.0"; for example "1.2.0" gets it and "1.0.5"
                // does not.
                if (!mRuntime.isCoreDynamic()
                        || mRuntime.isCoreDynamic() && mRuntimeCoreInfo.version.compareTo("1.1.0") > 0) {
                    mGameHandle.setCustomCommandListener(mCustomCommand);
                }

                // A new GameDraw starts its sampling clock here, so the fps period counts from
                // handle creation.
                mGameHandle.setGameDrawFrameListener(new GameDraw());
                reportImmediate("game_handle_created");

            }

            @Override
            public void onSuccess() {
                Logger.info(TAG, "runGame onSuccess!");
                // Hidden with GONE rather than removed, so the view stays in the container.
                mLoadingView.getView().setVisibility(View.GONE);
                reportImmediate("game_handle_success");
                onCocosGameRun();
            }

            @Override
            public void onFailure(Throwable t) {
                Logger.error(TAG, "runGame onFailure:" + t);
                // On failure the loading view stays visible and shows the throwable's message in
                // its tip text.
                String tipMsg = String.format("启动游戏失败!(%s)", t.getMessage());
                mLoadingView.setTipText(tipMsg);
                reportImmediate("game_handle_failure", t);

                onCocosGameRunFailed(t);
            }
        });

        // Called right after the run is requested, before any of the listener callbacks above need
        // have fired.
        onCocosRuntimeRun();

    }

    /**
     * Registered on the runtime after init. An empty result exits, and so does a JSON result
     * without a "win" key. A result carrying "win" keeps the game running, and one that is not
     * valid JSON is only printed and does not exit.
     */
    CocosGameRuntime.GameQueryExitListener mGameQueryExitListener = new CocosGameRuntime.GameQueryExitListener() {
        @Override
        public void onQueryExit(String appId, String result) {
            if (TextUtils.isEmpty(result)) {
                exitActivity();
            } else {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    if (jsonObject.opt("win") == null) {
                        exitActivity();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * May run many times over the activity's life. hasInit lets only the first call that has a
     * token start runtime init, and a failed init clears it so the next onStart retries.
     */
    public void onStart() {

        // onCreate returned early for missing extras, so there is no game to start.
        if (mLoadingView == null) {
            return;
        }

        QApp application = QApp.get();
        if (application == null || application.getLocaleBridge() == null || getActivity() == null) {
            Logger.error(TAG, "CocosRuntimeActivity QApp local bridge is null");
            return ;
        }

        IH5LocaleBridge localeBridge = application.getLocaleBridge();
        final String token = localeBridge.getToken(getActivity());

        // Without a token, login is started and init waits for a later onStart to find the token.
        if (TextUtils.isEmpty(token)) {
            localeBridge.login(getActivity());
            return;
        } else {
           if (hasInit) {
               return;
           }

           // Set before the asynchronous init so that a second onStart arriving meanwhile does not
           // start another.
           hasInit = true;

            com.cocos.game.CocosGame.initRuntime(getActivity(), usrId, RuntimeGameEnv.buildRuntimeOptions(getActivity()), new CocosGameRuntime.RuntimeInitializeListener() {
                @Override
                public void onSuccess(CocosGameRuntime result) {
                    Logger.debug(TAG, "initRuntime onSuccess");
                    mRuntime = result;

                    // LaunchManager receives this container as its listener, so its callbacks
                    // below drive the loading view and, through onLaunchSuccess, finally runGame.
                    mGameLaunchManager = new LaunchManager(getActivity(), appid, platform, token,
                            gToken, gameInfo, mRuntime, CocosContainer.this);
                    mGameLaunchManager.launch();

                    mRuntime.setGameQueryExitListener(mGameQueryExitListener);
                    reportImmediate("init_success");

                }

                @Override
                public void onFailure(Throwable t) {
                    Logger.error(TAG, "initRuntime onFailure: " + t.getMessage());
                    hasInit = false;
                    mLoadingView.setTipText(String.format("启动游戏失败!(%s)", t.getMessage()));
                    reportImmediate("init_failure");
                }
            });

            // Runs right after initRuntime is requested, without waiting for its result.
            onCocosRuntimeInit();
        }
    }

    /**
     * Hooks for subclasses, empty here. The first two fire right after runtime init and the game
     * run are requested; the other two fire from the run listener's result.
     */
    protected void onCocosRuntimeInit() {}

    protected void onCocosRuntimeRun() {}

    protected void onCocosGameRun() {

    }

    protected void onCocosGameRunFailed(Throwable t) {

    }

    /**
     * Records the last show or hide of the game board, so onPause can restore which layer is in
     * front.
     */
    private static final int COCOS_GAME_BOARD_NONE   = 0;
    private static final int COCOS_GAME_BOARD_HIDDEN = 1;
    private static final int COCOS_GAME_BOARD_SHOWN  = 2;

    private int mCocosGameBoardState = COCOS_GAME_BOARD_NONE;

    protected void onPause() {
        if (mGameHandle != null) {
            mGameHandle.onPause();
        }

        if (mWebView != null) {
            mWebView.onPause();
            // pauseTimers acts on every WebView in the process, not only this one; onResume undoes
            // it with resumeTimers.
            mWebView.pauseTimers();
        }

        // SHOWN puts the web view on top and HIDDEN puts the game layout on top; NONE leaves the
        // order unchanged.
        if (mWebView != null && mCocosGameViewLayout != null) {
            if (mCocosGameBoardState == COCOS_GAME_BOARD_SHOWN) {
                mWebView.bringToFront();
            } else if (mCocosGameBoardState == COCOS_GAME_BOARD_HIDDEN) {
                mCocosGameViewLayout.bringToFront();
            }
        }

    }

    protected void onResume() {
        if (mGameHandle != null) {
            mGameHandle.onResume();
        }

        if (mWebView != null) {
            mWebView.onResume();
            mWebView.resumeTimers();
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (mGameHandle != null) {
            mGameHandle.onWindowFocusChanged(hasFocus);
        }
    }

    protected void onStop() {
        if (mGameHandle != null) {
            mGameHandle.onStop();
        }
    }

    /**
     * With exitProcessWhenFinished returning true, the default, the whole process ends after the
     * handle is destroyed; subclasses override it to keep the process.
     */
    protected void onDestroy() {
        if (mGameHandle != null) {
            mGameHandle.onDestroy();
        }

        if (exitProcessWhenFinished()) {
            System.exit(0);
        }
    }

    /**
     * Starts DaemonService, then ends the process when exitProcessWhenFinished allows; nothing
     * happens once the activity is no longer alive.
     */
    public void finish() {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), DaemonService.class);
            getActivity().startService(intent);

            if (exitProcessWhenFinished()) {
                System.exit(0);
            }
        }
    }

    protected boolean exitProcessWhenFinished() {
        return true;
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only these request codes are forwarded to the game handle; others, and any result that
        // arrives before the handle exists, are dropped.
        if((65501 ==requestCode || 65503==requestCode) && mGameHandle != null){
            mGameHandle.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if((65502==requestCode || 65504==requestCode) && mGameHandle != null){
            mGameHandle.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Does nothing until both runtime and handle exist. On a successful exit the handle is cleared
     * before finish, so later lifecycle calls no longer reach it; on failure the game stays and
     * only a log is written.
     */
    public void exitActivity() {
        if (mRuntime != null && mGameHandle != null) {

            mRuntime.exitGame(appid, new CocosGameRuntime.GameExitListener() {
                @Override
                public void onSuccess() {

                    mGameHandle = null;

                    finish();
                }

                @Override
                public void onFailure(Throwable t) {
                    Log.e(TAG, "exitGame onFailure:", t);
                }
            });
        }
    }


    @Override
    public void onLaunchStart() {
        // Each launch callback below only updates the loading view and reports an event; retries
        // go back through mGameLaunchManager.launch.
        mLoadingView.setTipText("开始");
    }

    @Override
    public void onLaunchSuccess() {
        // Starts the game with whatever gameInfo, jsPath and jsonParam were stored by earlier
        // callbacks.
        runGame();
    }

    /**
     * Stores the game and core info for runGame and builds jsonParam, the launch options that
     * describe the jump url. For example, a jump url with query a=1 and a webview url with query
     * b=2 give href as the jump url plus "&b=2" and search "?a=1&b=2". If the jump url has no
     * query, href gains "?b=2" and search is "?b=2". With no webview url, href is the jump url
     * itself and search is "?a=1", or "" when there is no query.
     */
    @Override
    public void onGetGameInfoSuccess(GToken gToken, CocosGameInfo gameInfo) {
        if (getActivity() == null) {
            return;
        }

        this.gameInfo = gameInfo;
        mRuntimeCoreInfo = gameInfo.getCocosCoreInfo();

        mLoadingView.setGameInfo(gameInfo.getGameAppInfo());

        JumpGameInfo jumpGameInfo = gameInfo.getJumpGameInfo();

        if (jumpGameInfo != null && !TextUtils.isEmpty(jumpGameInfo.getUrl()))  {
            try {

                // A malformed jump or webview url lands in the catch and leaves jsonParam
                // unchanged, so runGame may pass no launch options.
                URL initialUrl = new URL(jumpGameInfo.getUrl());

                if (TextUtils.isEmpty(webviewUrl)) {
                    webviewUrl = jumpGameInfo.getUrl();
                }

                URL url = new URL(webviewUrl);

                // A webview url that is the jump url itself (as when none was given) adds no query.
                String query = TextUtils.equals(webviewUrl, jumpGameInfo.getUrl()) ? null : url.getQuery();

                String href = jumpGameInfo.getUrl() + (TextUtils.isEmpty(query) ? "" : (TextUtils.isEmpty(initialUrl.getQuery()) ? "?" : "&") + query);

                // Each query gets a leading "&", then the first leading "&" becomes "?"; when both
                // queries are empty the result stays "".
                String search = ((TextUtils.isEmpty(initialUrl.getQuery()) ? "" : "&" + initialUrl.getQuery())
                        + (TextUtils.isEmpty(query) ? "" : "&" + query)).replaceFirst("^&", "?");

                HashMap<String, Object> params = new HashMap<>();
                params.put("href", href);
                params.put("packageName", "" + getActivity().getPackageName());
                params.put("search", search);
                params.put("host", initialUrl.getHost());
                params.put("pathname", initialUrl.getPath());
                // The protocol gets a trailing colon, so "https" becomes "https:".
                params.put("protocol", initialUrl.getProtocol() + ":");

                jsonParam = JSONUtils.toJSON(params);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

        }
        // Reported even when parsing the url failed.
        reportImmediate("get_game_success");
    }

    @Override
    public void onGetGameInfoFailed(Throwable e) {
        // The retry action re-runs launch on the same LaunchManager instance.
        mLoadingView.showError("获取游戏信息失败", () -> mGameLaunchManager.launch());
        reportImmediate("get_game_failed", e);

    }

    @Override
    public void onGetGameInfoCancel() {

    }

    @Override
    public void onDownloadJsSuccess(String path) {
        jsPath = path;
    }

    @Override
    public void onDownloadJsFail() {
        mLoadingView.showError("加载game sdk 失败", () -> mGameLaunchManager.launch());
        reportImmediate("download_js_fail");
    }

    @Override
    public void onCheckStart(ResourceType type) {
        // Types other than COCOS_CORE and GAME_PACKAGE change no text in these callbacks, although
        // success and failure events are still reported.
        if (type == ResourceType.COCOS_CORE) {
            mLoadingView.setTipText("检查Core版本号");
        } else if (type == ResourceType.GAME_PACKAGE) {
            mLoadingView.setTipText("检查游戏版本");
        }
    }

    @Override
    public void onCheckSuccess(ResourceType type) {
        if (type == ResourceType.COCOS_CORE) {
            mLoadingView.setTipText("检查Core结果:已安装");
        } else if (type == ResourceType.GAME_PACKAGE) {
            mLoadingView.setTipText("检查游戏结果:已安装");
        }

        reportImmediate("check_success");

    }

    @Override
    public void onCheckFailure(ResourceType type, Throwable e) {
        if (type == ResourceType.COCOS_CORE) {
            // Formatting e itself uses its toString, class name plus message, whereas the core
            // install failure below uses only getMessage.
            mLoadingView.setTipText(String.format(Locale.US, "检查Core版本号失败!(%s)", e));
        } else if (type == ResourceType.GAME_PACKAGE) {
            mLoadingView.setTipText(String.format(Locale.US, "检查游戏版本错误!(%s)", e));
        }

        reportImmediate("check_failure", type, e, null);
    }

    @Override
    public void onInstallStart(ResourceType type) {
        if (type == ResourceType.COCOS_CORE) {
            mLoadingView.setTipText("安装Core包");
        } else if (type == ResourceType.GAME_PACKAGE) {
            mLoadingView.setTipText("安装游戏包");
        }
    }

    @Override
    public void onInstallSuccess(ResourceType type) {
        if (type == ResourceType.COCOS_CORE) {
            mLoadingView.setTipText("安装Core包完成");
        } else if (type == ResourceType.GAME_PACKAGE) {
            mLoadingView.setTipText("安装游戏包完成!");
        }
        reportImmediate("install_success", type, null, null);
    }

    @Override
    public void onInstallFailure(ResourceType type, Throwable e) {
        if (type == ResourceType.COCOS_CORE) {
            String tipMsg = String.format(Locale.US, "Core包安装失败!(%s)", e.getMessage());
            // Both install failures show an error with a retry action that relaunches from the
            // start.
            mLoadingView.showError(tipMsg, () -> mGameLaunchManager.launch());
        } else if (type == ResourceType.GAME_PACKAGE) {
            String tipMsg = String.format(Locale.US, "游戏包安装失败!(%s)", e);
            mLoadingView.showError(tipMsg, () -> mGameLaunchManager.launch());
        }
        reportImmediate("install_failure", type, e, null);
    }

    @Override
    public void onDownloadStart(ResourceType type) {
        if (type == ResourceType.COCOS_CORE) {
            mLoadingView.setTipText("下载Core包");
        } else if (type == ResourceType.GAME_PACKAGE) {
            mLoadingView.setTipText("下载游戏包");
        }
    }

    @Override
    public void onDownloadProgress(ResourceType type, long count, long total) {
        if (type == ResourceType.COCOS_CORE) {
            // Both types pass the same byte counts to the loading view; the tip text is left as
            // set by onDownloadStart.
            mLoadingView.updateProgress(count, total);
        } else if (type == ResourceType.GAME_PACKAGE) {
            mLoadingView.updateProgress(count, total);
        }

    }

    @Override
    public void onDownloadRetry(ResourceType type, int count) {
        if (type == ResourceType.COCOS_CORE) {
            mLoadingView.setTipText("重新下载Core包");
        } else if (type == ResourceType.GAME_PACKAGE) {
            mLoadingView.setTipText("重新下载游戏包");
        }
    }

    @Override
    public void onDownloadSuccess(ResourceType type, String path) {
        if (type == ResourceType.COCOS_CORE) {
            mLoadingView.setTipText("下载Core包完成");
        } else if (type == ResourceType.GAME_PACKAGE) {
            mLoadingView.setTipText("下载游戏包完成");
        }

        reportImmediate("download_success", type, null, null);
    }

    @Override
    public void onDownloadFailure(ResourceType type, Throwable e) {
        if (type == ResourceType.COCOS_CORE) {
            String tipMsg = String.format(Locale.US, "Core包下载失败!(%s)", e);
            mLoadingView.showError(tipMsg, () -> mGameLaunchManager.launch());
        } else if (type == ResourceType.GAME_PACKAGE) {
            String tipMsg = String.format(Locale.US, "游戏包下载失败!(%s)", e);
            mLoadingView.showError(tipMsg, () -> mGameLaunchManager.launch());
        }

        reportImmediate("download_failure", type, e, null);
    }

    @Override
    public Activity getActivity() {
        // Yields null once the activity has died; runGame, onStart and finish treat null as a
        // reason to stop.
        return ActivityStateUtils.isActivityAlive(activity) ? activity : null;
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public View getView() {
        // The game container is exposed as the context's view, so it holds the loading view and
        // the game view.
        return mCocosGameView;
    }

    public abstract QWebView getQWebView();

    public abstract Intent getIntent();

    /**
     * Returns false for an empty url or a missing web view. It reloads only when the url differs
     * from the page already shown, so repeated calls with the same url keep the page state. It
     * makes the web view visible but does not change the z-order.
     */
    public boolean createGameBoard(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (mWebView == null) {
                return false;
            } else {
                mWebView.setVisibility(View.VISIBLE);
                if (!TextUtils.equals(url, mWebView.getUrl())) {
                    mWebView.loadUrl(url);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The state is recorded before the null check, so onPause sees SHOWN even when this returns
     * false.
     */
    public boolean showGameBoard() {
        mCocosGameBoardState = COCOS_GAME_BOARD_SHOWN;
        if (mWebView == null) {
            return false;
        } else {
            if (mWebView.getVisibility() != View.VISIBLE) {
                mWebView.setVisibility(View.VISIBLE);
            }
            mWebView.bringToFront();
            mWebView.callHandler("onGameBoardShown", new String[0]);
        }
        return true;
    }

    /**
     * Brings the game layout above the web view rather than hiding the web view, then notifies the
     * page; returns false when either view is missing.
     */
    public boolean hideGameBoard() {
        mCocosGameBoardState = COCOS_GAME_BOARD_HIDDEN;
        boolean result = true;
        if (this.mCocosGameViewLayout == null || this.mWebView == null) {
            result = false;
        } else {
            this.mCocosGameViewLayout.bringToFront();
            this.mWebView.callHandler("onGameBoardHidden", new String[0]);
        }

        return result;
    }


    /**
     * Both notifications reach the game script through callHandler with no values.
     */
    public void onVideoComplete() {
        Logger.info(TAG, "onVideoComplete");
        callHandler("onCompleteShowCPCVideoAD", null);
    }

    public void onExitWhenVideoNotComplete() {
        Logger.info(TAG, "onExitWhenVideoNotComplete");
        callHandler("onExitWhenVideoNotComplete", null);
    }

    public void onAdLoadResult(int adType, int resultCode) {
    }

    /**
     * Synchronized so concurrent callers get distinct ids. CallInfo.toString serialises the
     * message, which is passed to window._handleMessageFromNative. Without a game handle the
     * message is only logged, yet its id is still consumed.
     */
    public synchronized <T> void callHandler(String method, Object[] values) {
        CallInfo info = new CallInfo(method, ++callID, values);
        Logger.info(TAG, "callHandler --- " + info.toString());
        if (mGameHandle != null) {
            mGameHandle.runScript(String.format("window._handleMessageFromNative(%s)", info.toString()), null);
        }
    }

    protected String getAppId() {
        return appid;
    }

    protected String getPlatform() {
        return platform;
    }

    /**
     * These overloads fill absent arguments with null and delegate to the four-argument form.
     */
    protected void reportImmediate(String action, Throwable e, Map<String, Object> m) {
        reportImmediate(action, null, e, m);
    }
    protected void reportImmediate(String action, Throwable e) {
        reportImmediate(action, null, e, null);
    }

    protected void reportImmediate(String action) {
        reportImmediate(action, null, null, null);
    }

    protected void reportImmediate(String action, Map<String, Object> m) {
        reportImmediate(action, null, null, m);
    }


    /**
     * A caller's map is filled in place with the error, type and app fields, so a map reused
     * across calls keeps earlier values. Any non-null type other than COCOS_CORE is recorded as
     * "game_pack".
     */
    protected void reportImmediate(String action, ResourceType type, Throwable e, Map<String, Object> m) {
        Map<String, Object> map = m;
        if (m == null) {
            map = new HashMap<>();
        }

        if (e != null) {
            // err holds the throwable's toString and err_msg its stack frames from printThrowable.
            map.put("err", "" + e);
            map.put("err_msg", "" + printThrowable(e));
        }

        if (type != null) {
            map.put("type", type == ResourceType.COCOS_CORE ? "cocos_core" : "game_pack");
        }

        map.put("app_id", "" + appid);
        map.put("platform", "" + platform);

        DataTracker.newCmdEvent().topic("qukan_client_collect_v2").cmd(12001).map(map
        ).action(action).trackImmediate();

    }

    /**
     * Writes one line per stack frame with file, line and method name, each preceded by a newline.
     * It returns "empty_error" when there are no frames and a fixed fallback if reading them
     * throws.
     */
    protected String printThrowable(Throwable e) {
        String msg = "";
        try {
            StackTraceElement[] stackTraceElements;
            if ((stackTraceElements = e.getStackTrace()) != null && stackTraceElements.length > 0) {
                for (StackTraceElement el : stackTraceElements) {
                    msg += "\nFile:" + el.getFileName() + ", Line: " + el.getLineNumber() + ", MethodName:" + el.getMethodName();
                }
            } else {
                msg = "empty_error";
            }
        } catch (Throwable e1) {
            msg = "Opps!";
        }
        return msg;
    }

    // Samples frames for a fixed period, reports the average fps once and then unregisters itself.
    class GameDraw implements CocosGameHandle.GameDrawFrameListener {

        /**
         * Frames counted since construction; the frame that triggers the report is not counted.
         */
        private int count = 0;

        private long startTimeStamp = 0;

        /**
         * 120 seconds expressed in milliseconds, matching elapsedRealtime.
         */
        private static final long FPS_SAMPLE_DURATION = 120 * 1000;

        GameDraw() {
            startTimeStamp = SystemClock.elapsedRealtime();
        }

        @Override
        public void onDrawFrame() {
            // For example, 7200 frames over 120500 ms elapsed divide by 120 whole seconds, because
            // the millisecond count is divided as a long, giving 60.0.
            if (SystemClock.elapsedRealtime() - startTimeStamp >= FPS_SAMPLE_DURATION) {
                Map<String, Object> map = new HashMap<>();
                map.put("fps", (count * 1f) / ((SystemClock.elapsedRealtime() - startTimeStamp) / 1000));
                reportImmediate("fps", map);
                // Unregisters after the first report, so fps is sent once per game handle.
                mGameHandle.setGameDrawFrameListener(null);
            } else {
                count++;
            }
        }
    }


}
