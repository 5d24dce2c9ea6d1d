/*
 * Drives one game launch as a chain of asynchronous callbacks, reporting each stage to the
 * RuntimeLaunchListener. launch first obtains a g_token unless a non-empty one was supplied, then
 * the game info unless it was supplied. It builds the package Bundle and a GameCoreManager, then
 * fetches the bridge script before asking the core manager to check its version. Once the core
 * reports ready, the runtime checks the game package. A failed check leads to a download and then
 * an install. mGameBundleInfo and mGameCoreManager are set in getGameInfo and read by the later
 * steps, so those steps need getGameInfo to have run first.
 */
package com.norvarel.qu.open.cocos.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.cocos.game.CocosGameRuntime;
import com.norvarel.framework.http.RequestUtils;
import com.norvarel.framework.http.callback.HttpCallback;
import com.norvarel.framework.http.model.APIStatus;
import com.norvarel.platform.log.Logger;
import com.norvarel.qu.open.cocos.data.GameAppInfo;
import com.norvarel.qu.open.cocos.data.RuntimeCoreInfo;
import com.norvarel.qu.open.cocos.interfaces.ResourceType;
import com.norvarel.qu.open.cocos.interfaces.RuntimeLaunchListener;
import com.norvarel.qu.open.cocos.request.BaseResponse;
import com.norvarel.qu.open.cocos.request.GameApi;
import com.norvarel.qu.open.cocos.request.IRequestCallback;
import com.norvarel.qu.open.cocos.request.model.CocosGameInfo;
import com.norvarel.qu.open.cocos.request.model.GToken;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GameLaunchManager {

    private static final String TAG = GameLaunchManager.class.getSimpleName();

    /**
     * Subdirectory of the app's internal files directory that holds the cached bridge.js.
     */
    private static final String JS_DOWNLOAD_PATH = "cocos_js_cache";
    private static final String SHARED_PREFERENCES_NAME = "cocos_runtime";
    /**
     * Preference key holding the SDK version of the cached bridge.js. It is compared with the
     * server's version so an unchanged script is not downloaded again.
     */
    private static final String JS_VERSION = "js_version";
    /**
     * When this is null or holds an empty token, getGameInfo requests a new one using platform and
     * token.
     */
    private GToken gToken = null;
    private String appId;
    private String platform;
    private String token;
    /**
     * When supplied, the game-info request is skipped and this object drives the rest of the
     * launch.
     */
    private CocosGameInfo cocosGameInfo = null;
    private Context mContext;
    private SharedPreferences mSharedPreferences;
    private CocosGameRuntime mRuntime;
    private RuntimeCoreInfo mRuntimeCoreInfo;
    private RuntimeLaunchListener mRuntimeLaunchListener;
    private GameCoreManager mGameCoreManager;
    /**
     * Package app id, version, url and hash built by buildAppOptions. The version check, the
     * package download and installGamePackage all read it.
     */
    private Bundle mGameBundleInfo;

    /**
     * With no g_token and no game info, launch will request both over the network.
     */
    public GameLaunchManager(Context context, String appId, String platform, String token, CocosGameRuntime runtime, RuntimeLaunchListener listener) {
        mContext = context;
        mRuntime = runtime;
        mRuntimeLaunchListener = listener;

        // Private preference file; it only stores the cached script version.
        mSharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        this.appId = appId;
        this.platform = platform;
        this.token = token;

    }

    /**
     * A non-empty g_token here removes the token request from the launch.
     */
    public GameLaunchManager(Context context, String appId, String platform, String token, GToken gToken, CocosGameRuntime runtime, RuntimeLaunchListener listener) {
        mContext = context;
        mRuntime = runtime;
        mRuntimeLaunchListener = listener;
        mSharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        this.appId = appId;
        this.platform = platform;
        this.token = token;
        this.gToken = gToken;
    }

    /**
     * Supplying both a non-empty g_token and the game info skips both requests, so launch goes
     * straight to downloadJs.
     */
    public GameLaunchManager(Context context, String appId, String platform, String token, GToken gToken, CocosGameInfo cocosGameInfo, CocosGameRuntime runtime, RuntimeLaunchListener listener) {
        mContext = context;
        mRuntime = runtime;
        mRuntimeLaunchListener = listener;
        mSharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        this.appId = appId;
        this.platform = platform;
        this.token = token;
        this.gToken = gToken;
        this.cocosGameInfo = cocosGameInfo;
    }

    /**
     * onLaunchStart fires before any network work. Every later result arrives asynchronously
     * through the listener.
     */
    public void launch() {
        mRuntimeLaunchListener.onLaunchStart();
        getGameInfo();

    }


    /**
     * 下载Js
     */
    public void downloadJs(CocosGameInfo gameInfo) {
        // An empty SDK url means there is no bridge script. The core version check runs at once,
        // and onDownloadJsSuccess is not called.
        String url = gameInfo.getGameSdkUrl();
        if (TextUtils.isEmpty(url)) {
            mGameCoreManager.checkCoreVersion();
            return;

        }

        // The path is the same for every game, so the cached script is told apart only by the
        // stored version string.
        File file = new File(mContext.getFilesDir() + File.separator + JS_DOWNLOAD_PATH, "bridge.js");
        String version = gameInfo.getGameSdkVersion();
        String jsVersion = mSharedPreferences.getString(JS_VERSION, "");
        // The cache is reused only when the stored version matches and the file is still on disk.
        // If the stored and server versions are both "1.2" but the file was deleted, it is
        // downloaded again. A null server version never matches, so the script is downloaded on
        // each launch.
        if (jsVersion.equals(version) && file.exists()) {
            Logger.i(TAG, "downloadJs: file exists url = " + url + ";" + version + "======" + jsVersion);
            mRuntimeLaunchListener.onDownloadJsSuccess(file.getAbsolutePath());
            mGameCoreManager.checkCoreVersion();
            return;
        }
        RequestUtils.Builder builder = new RequestUtils.Builder(url)
                .breakPoint(true)
                .callback(new HttpCallback() {
                    @Override
                    public void onSuccess(Object result) {

                        Logger.i(TAG, "downloadJs: success url = " + url + "; version:" + version + ";file:" + file.getAbsolutePath());
                        mRuntimeLaunchListener.onDownloadJsSuccess(file.getAbsolutePath());
                        // The version is stored only after a successful download, so a failed
                        // download keeps the old value and the next launch tries again. commit()
                        // writes the value synchronously.
                        mSharedPreferences.edit().putString(JS_VERSION, version).commit();
                        // The core check runs only after a successful download. On failure the
                        // chain stops with onDownloadJsFail.
                        mGameCoreManager.checkCoreVersion();
                    }

                    @Override
                    public void onFailed(APIStatus status) {
                        Logger.i(TAG, "downloadJs: failed url = " + url + "; version:" + version + "; filePath = " + file.getAbsolutePath());
                        mRuntimeLaunchListener.onDownloadJsFail();
                    }


                });
        // An exception thrown by starting the download is reported the same way as an asynchronous
        // failure.
        try {
            builder.download(file);
        } catch (Exception e) {
            Logger.e(TAG, "downloadTask: error --- " + e.toString());
            mRuntimeLaunchListener.onDownloadJsFail();
        }
    }

    /**
     * 获取游戏信息
     */
    public void getGameInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("platform", platform);
        params.put("token", token);
        // The token fetched here lives only in the callback's local variable, not in the gToken
        // field. A later call to getGameInfo requests a token again.
        if (gToken == null || TextUtils.isEmpty(gToken.getGToken())) {
            GameApi.getGToken(params, new IRequestCallback<BaseResponse<GToken>>() {
                @Override
                public void onSuccess(BaseResponse<GToken> result) {
                    // The game-info request is keyed by app_id, platform and the freshly obtained
                    // g_token.
                    Map<String, String> params1 = new HashMap<>();
                    GToken gToken = result.data;
                    params1.put("app_id", appId);
                    params1.put("platform", platform);
                    params1.put("g_token", gToken.getGToken());
                    // Supplied game info skips the info request. The steps below match those in
                    // the request's onSuccess.
                    if (cocosGameInfo != null) {
                        mRuntimeLaunchListener.onGetGameInfoSuccess(gToken, cocosGameInfo);
                        // The bundle and the core manager must be set before downloadJs.
                        // downloadJs ends by calling mGameCoreManager.checkCoreVersion, and the
                        // core-ready callback reads mGameBundleInfo.
                        mGameBundleInfo = buildAppOptions(cocosGameInfo.getGameAppInfo());
                        mRuntimeCoreInfo = cocosGameInfo.getCocosCoreInfo();

                        // Each successful lookup creates a new GameCoreManager that reports
                        // readiness to mCoreStateCallback.
                        mGameCoreManager = new GameCoreManager(mRuntime, mRuntimeCoreInfo, mRuntimeLaunchListener, mCoreStateCallback);
                        downloadJs(cocosGameInfo);
                    } else {
                        GameApi.getGameInfo(params1, new IRequestCallback<BaseResponse<CocosGameInfo>>() {
                            @Override
                            public void onSuccess(BaseResponse<CocosGameInfo> result) {
                                CocosGameInfo cocosGameInfo = result.data;
                                mRuntimeLaunchListener.onGetGameInfoSuccess(gToken, cocosGameInfo);
                                mGameBundleInfo = buildAppOptions(cocosGameInfo.getGameAppInfo());
                                mRuntimeCoreInfo = cocosGameInfo.getCocosCoreInfo();

                                mGameCoreManager = new GameCoreManager(mRuntime, mRuntimeCoreInfo, mRuntimeLaunchListener, mCoreStateCallback);
                                downloadJs(cocosGameInfo);
                            }

                            @Override
                            public void onFailed(Throwable e) {
                                mRuntimeLaunchListener.onGetGameInfoFailed(e);
                            }

                            @Override
                            public void onCancel() {
                                mRuntimeLaunchListener.onGetGameInfoCancel();
                            }
                        });

                    }

                }

                // A failed or cancelled token request goes to the same listener methods as a
                // failed or cancelled game-info request, so the listener cannot tell the two
                // stages apart.
                @Override
                public void onFailed(Throwable error) {
                    mRuntimeLaunchListener.onGetGameInfoFailed(error);
                }

                @Override
                public void onCancel() {
                    mRuntimeLaunchListener.onGetGameInfoCancel();
                }
            });
        } else {
            // A g_token is already present, so this branch does the same work as the token-request
            // path without the first request.
            Map<String, String> params1 = new HashMap<String, String>();
            params1.put("app_id", appId);
            params1.put("platform", platform);
            params1.put("g_token", gToken.getGToken());
            if (cocosGameInfo != null) {
                mRuntimeLaunchListener.onGetGameInfoSuccess(gToken, cocosGameInfo);
                mGameBundleInfo = buildAppOptions(cocosGameInfo.getGameAppInfo());
                mRuntimeCoreInfo = cocosGameInfo.getCocosCoreInfo();

                mGameCoreManager = new GameCoreManager(mRuntime, mRuntimeCoreInfo, mRuntimeLaunchListener, mCoreStateCallback);
                downloadJs(cocosGameInfo);
            } else {
                GameApi.getGameInfo(params1, new IRequestCallback<BaseResponse<CocosGameInfo>>() {
                    @Override
                    public void onSuccess(BaseResponse<CocosGameInfo> result) {
                        CocosGameInfo cocosGameInfo = result.data;
                        mRuntimeLaunchListener.onGetGameInfoSuccess(gToken, cocosGameInfo);
                        mGameBundleInfo = buildAppOptions(cocosGameInfo.getGameAppInfo());
                        mRuntimeCoreInfo = cocosGameInfo.getCocosCoreInfo();

                        mGameCoreManager = new GameCoreManager(mRuntime, mRuntimeCoreInfo, mRuntimeLaunchListener, mCoreStateCallback);
                        downloadJs(cocosGameInfo);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        mRuntimeLaunchListener.onGetGameInfoFailed(e);
                    }

                    @Override
                    public void onCancel() {
                        mRuntimeLaunchListener.onGetGameInfoCancel();
                    }
                });
            }
        }


    }

    /**
     * Coco Core 状态监听的回调
     */
    private final GameCoreManager.CoreStateCallback mCoreStateCallback = new GameCoreManager.CoreStateCallback() {

        // mGameBundleInfo and mGamePackageCheckListener are read when the callback runs, after
        // construction. By then the later-declared listener field has been initialised.
        @Override
        public void coreReadySuccess() {
            // Coco Core 准备好后，检测游戏 Cpk 版本
            mRuntime.checkGameVersion(mGameBundleInfo, mGamePackageCheckListener);
        }
    };

    /**
     * 检测是否需要安装或者升级游戏 Cpk 的回调
     */
    private final CocosGameRuntime.PackageCheckVersionListener mGamePackageCheckListener = new CocosGameRuntime.PackageCheckVersionListener() {
        @Override
        public void onCheckVersionStart(Bundle bundle) {
            Logger.d(TAG, "mGamePackageCheckListener.onCheckVersionStart");
            // The check-start bundle is ignored; only the resource type is reported.
            mRuntimeLaunchListener.onCheckStart(ResourceType.GAME_PACKAGE);
        }

        @Override
        public void onSuccess() {
            Logger.d(TAG, "mGamePackageCheckListener.onSuccess");
            mRuntimeLaunchListener.onCheckSuccess(ResourceType.GAME_PACKAGE);

            // new Handler() binds to the Looper of the thread running this callback.
            // onLaunchSuccess is posted 30 ms later on that thread instead of being called inline.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRuntimeLaunchListener.onLaunchSuccess();
                }
            }, 30);
        }

        @Override
        public void onFailure(Throwable throwable) {
            // 检测到当前没有安装游戏 Cpk ，此时下载 Cpk
            Logger.e(TAG, "mGamePackageCheckListener.onFailure:" + throwable.getMessage());
            mRuntimeLaunchListener.onCheckFailure(ResourceType.GAME_PACKAGE, throwable);
            // Any check failure leads to a download using the same bundle, which carries the
            // package url and hash.
            mRuntime.downloadGamePackage(mGameBundleInfo, mGamePackageDownloadListener);
        }
    };

    /**
     * 下载游戏 Cpk 的回调
     */
    private final CocosGameRuntime.PackageDownloadListener mGamePackageDownloadListener = new CocosGameRuntime.PackageDownloadListener() {
        @Override
        public void onDownloadStart() {
            Logger.d(TAG, "mGamePackageDownloadListener.onDownloadStart");
            mRuntimeLaunchListener.onDownloadStart(ResourceType.GAME_PACKAGE);
        }

        @Override
        public void onDownloadProgress(long bytesWritten, long totalSize) {
            Logger.d(TAG, "mGamePackageDownloadListener.onDownloadProgress");
            mRuntimeLaunchListener.onDownloadProgress(ResourceType.GAME_PACKAGE, bytesWritten, totalSize);
        }

        @Override
        public void onDownloadRetry(int retryCount) {
            Logger.d(TAG, "mGamePackageDownloadListener.onDownloadRetry: " + retryCount);
            // The runtime's retry count is passed through unchanged.
            mRuntimeLaunchListener.onDownloadRetry(ResourceType.GAME_PACKAGE, retryCount);
        }

        @Override
        public void onSuccess(String gamePackagePath) {
            Logger.d(TAG, "mGamePackageDownloadListener.onSuccess");
            mRuntimeLaunchListener.onDownloadSuccess(ResourceType.GAME_PACKAGE, gamePackagePath);
            // A successful download goes straight on to install from the path the runtime
            // returned.
            installGamePackage(gamePackagePath);
        }

        @Override
        public void onFailure(Throwable throwable) {
            Logger.e(TAG, "mGamePackageDownloadListener.onFailure:" + throwable.getMessage());
            // A download failure ends the chain here; no retry is made by this class.
            mRuntimeLaunchListener.onDownloadFailure(ResourceType.GAME_PACKAGE, throwable);
        }
    };

    /**
     * 安装游戏 Cpk 的回调
     */
    private final CocosGameRuntime.PackageInstallListener mGamePackageInstallListener = new CocosGameRuntime.PackageInstallListener() {
        @Override
        public void onInstallStart() {
            Logger.d(TAG, "mGamePackageInstallListener.onInstallStart");
            mRuntimeLaunchListener.onInstallStart(ResourceType.GAME_PACKAGE);
        }

        @Override
        public void onSuccess() {
            // 游戏 Cpk 安装完成，至此启动流程完成
            Logger.d(TAG, "mGamePackageInstallListener.onSuccess");
            mRuntimeLaunchListener.onInstallSuccess(ResourceType.GAME_PACKAGE);
            // On the install path onLaunchSuccess is reported immediately, without the delay used
            // when the check succeeds.
            mRuntimeLaunchListener.onLaunchSuccess();
        }

        @Override
        public void onFailure(Throwable throwable) {
            // An install failure ends the chain without reporting launch success or failure.
            mRuntimeLaunchListener.onInstallFailure(ResourceType.GAME_PACKAGE, throwable);
        }
    };

    /**
     * 安装游戏 Cpk
     */
    private void installGamePackage(String gamePackagePath) {
        // Copies the app id, hash and version from mGameBundleInfo and adds the downloaded path.
        // The url is left out because installing needs only the local file.
        Bundle bundle = new Bundle();
        bundle.putString("rt_game_package_app_id", mGameBundleInfo.getString("rt_game_package_app_id"));
        bundle.putString("rt_game_package_hash", mGameBundleInfo.getString("rt_game_package_hash"));
        bundle.putString("rt_game_package_path", gamePackagePath);
        bundle.putString("rt_game_package_version", mGameBundleInfo.getString("rt_game_package_version"));
        mRuntime.installGamePackage(bundle, mGamePackageInstallListener);
    }

    /**
     * 构建游戏 Cpk 信息
     */
    public static Bundle buildAppOptions(GameAppInfo gameAppInfo) {
        // Static, so callers can build the same package Bundle without a manager instance. The
        // four rt_game_package_* keys are the ones the runtime check and download read.
        Bundle bundle = new Bundle();
        bundle.putString("rt_game_package_app_id", gameAppInfo.appId);
        bundle.putString("rt_game_package_version", gameAppInfo.version);
        bundle.putString("rt_game_package_url", gameAppInfo.url);
        bundle.putString("rt_game_package_hash", gameAppInfo.hash);
        return bundle;
    }
}
