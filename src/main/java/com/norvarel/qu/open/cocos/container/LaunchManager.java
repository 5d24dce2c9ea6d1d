/*
 * Launches a Cocos game as a chain of asynchronous steps: get a game token, fetch the game info,
 * make sure the bridge script is on disk, then start the Cocos core and finally the game. Each
 * step starts the next from its success callback. A failure or cancel is reported to the
 * RuntimeLaunchListener and the chain stops there. A token or game info passed to the constructor
 * is used as given, and its network request is skipped. A LaunchProfile shared by the steps
 * records timings, and the stored script version lets an unchanged bridge script be reused.
 */
package com.norvarel.qu.open.cocos.container;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cocos.game.CocosGameRuntime;
import com.norvarel.framework.http.callback.HttpCallback;
import com.norvarel.framework.http.model.APIStatus;
import com.norvarel.platform.log.Logger;
import com.norvarel.qu.open.cocos.interfaces.RuntimeLaunchListener;
import com.norvarel.qu.open.cocos.request.BaseResponse;
import com.norvarel.qu.open.cocos.request.GameApi;
import com.norvarel.qu.open.cocos.request.IRequestCallback;
import com.norvarel.qu.open.cocos.request.model.CocosGameInfo;
import com.norvarel.qu.open.cocos.request.model.GToken;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LaunchManager {
    private static final String TAG = LaunchManager.class.getSimpleName();
    private static final String SHARED_PREFERENCES_NAME = "cocos_runtime";
    /**
     * Preference key for the SDK version of the bridge.js now on disk; it is written only after a
     * download succeeds.
     */
    private static final String JS_VERSION = "js_version";
    private static final String JS_DOWNLOAD_PATH = "cocos_js_cache";
    private String appId;
    private String platform;
    private String token;
    private GToken gToken;
    /**
     * Either given up front or filled in by requestGameInfo; launchCore reads this field, not its
     * parameter, for the game app info.
     */
    private CocosGameInfo cocosGameInfo = null;
    private Context mContext;
    private CocosGameRuntime mRuntime;
    private RuntimeLaunchListener mRuntimeLaunchListener;
    private SharedPreferences mSharedPreferences;
    /**
     * Shared by every step here and handed on to CocosGameManager.
     */
    private LaunchProfile launchProfile;

    public LaunchManager(Context context, String appId, String platform, String token, GToken gToken, CocosGameInfo cocosGameInfo, CocosGameRuntime runtime, RuntimeLaunchListener listener) {
        this.mContext = context;
        this.mRuntime = runtime;
        this.mRuntimeLaunchListener = listener;
        this.mSharedPreferences = this.mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

        this.appId = appId;
        this.platform = platform;
        this.token = token;
        this.gToken = gToken;
        this.cocosGameInfo = cocosGameInfo;

        this.launchProfile = new LaunchProfile(appId, platform);
    }

    public void launch() {
        // The session start must be stamped first, because on_launch_session is measured from it.
        launchProfile.onStart();

        mRuntimeLaunchListener.onLaunchStart();
        requestGToken();
    }

    /**
     * 获取游戏token
     */
    private void requestGToken() {
        // A non-empty token from the constructor is reused, and no token request is sent.
        if (gToken != null && !TextUtils.isEmpty(gToken.getGToken())) {
            requestGameInfo();
            return;
        }

        Map<String, String> map = new HashMap<>();

        map.put("platform", platform);
        map.put("token", token);

        GameApi.getGToken(map, new IRequestCallback<BaseResponse<GToken>>() {
            @Override
            public void onSuccess(BaseResponse<GToken> response) {
                // response.data is stored unchecked; a null or empty token is caught in
                // requestGameInfo, which reports "Get GToken Failed!".
                gToken = response.data;
                requestGameInfo();
            }

            @Override
            public void onFailed(Throwable throwable) {
                // A token failure is reported through the game-info failure callback.
                mRuntimeLaunchListener.onGetGameInfoFailed(throwable);
            }

            @Override
            public void onCancel() {
                mRuntimeLaunchListener.onGetGameInfoCancel();
            }
        });
    }

    /**
     * 请求游戏数据
     */
    private void requestGameInfo() {
        // Guards both ways into this method, including a token request that succeeded without a
        // usable token.
        if (gToken == null || TextUtils.isEmpty(gToken.getGToken())) {
            mRuntimeLaunchListener.onGetGameInfoFailed(new RuntimeException("Get GToken Failed!"));

            return;
        }

        // Preset game info is reported as a success at once, and no request is sent.
        if (cocosGameInfo != null) {
            mRuntimeLaunchListener.onGetGameInfoSuccess(gToken, cocosGameInfo);
            downloadSdkJs(cocosGameInfo);
        } else {
            Map<String, String> map = new HashMap<>();

            map.put("app_id", appId);
            map.put("platform", platform);
            map.put("g_token", gToken.getGToken());

            GameApi.getGameInfo(map, new IRequestCallback<BaseResponse<CocosGameInfo>>() {
                @Override
                public void onSuccess(BaseResponse<CocosGameInfo> response) {
                    // A success carrying no game info fails the launch, as a missing gToken does.
                    if (response.data == null) {
                        mRuntimeLaunchListener.onGetGameInfoFailed(new RuntimeException("Get GameInfo Failed!"));
                        return;
                    }
                    // Stored before downloadSdkJs, so launchCore's later read of the field sees
                    // this same object.
                    cocosGameInfo = response.data;
                    mRuntimeLaunchListener.onGetGameInfoSuccess(gToken, response.data);
                    downloadSdkJs(cocosGameInfo);
                }

                @Override
                public void onFailed(Throwable throwable) {
                    mRuntimeLaunchListener.onGetGameInfoFailed(throwable);

                }

                @Override
                public void onCancel() {
                    mRuntimeLaunchListener.onGetGameInfoCancel();

                }
            });
        }
    }

    /**
     * 加载Cocos Core
     */
    private void launchCore(CocosGameInfo cocosGameInfo) {
        // Closing the SDK timing here means on_launch_sdk covers a download, a cache hit or an
        // empty URL alike.
        launchProfile.onLaunchSdkFinished();
        launchProfile.onLaunchCoreStart();

        new CocosCoreManager(mRuntime, cocosGameInfo.getCocosCoreInfo(), mRuntimeLaunchListener) {
            @Override
            public void onCoreReady() {
                launchProfile.onLaunchCoreFinished();
                launchProfile.onLaunchGameStart();

                // Reads the game app info from the field, which by now holds the same object as
                // the parameter; the downloader comes from the shared cache, keyed by the game
                // URL.
                new CocosGameManager(appId, mRuntime, LaunchManager.this.cocosGameInfo.getGameAppInfo(), mRuntimeLaunchListener, DownloaderInstance.getInstance().getCachedDownloader(LaunchManager.this.cocosGameInfo.getGameAppInfo().url), launchProfile).launch();
            }
        }.launch(null);
    }


    private void downloadSdkJs(final CocosGameInfo gameInfo) {
        launchProfile.onLaunchSdkStart();

        final String url = gameInfo.getGameSdkUrl();
        // No SDK URL means no bridge script: the core is started directly and onDownloadJsSuccess
        // is not called.
        if (TextUtils.isEmpty(url)) {
            launchCore(gameInfo);
            return;
        }
        // The script always lives at <filesDir>/cocos_js_cache/bridge.js, one path whatever the
        // game, so a game with another SDK version replaces it.
        final File file = new File(mContext.getFilesDir() + File.separator + JS_DOWNLOAD_PATH, "bridge.js");

        final String version = gameInfo.getGameSdkVersion();
        String oldVersion = mSharedPreferences.getString(JS_VERSION, "");
        // Reuse needs both a matching stored version and the file. For example, stored "1.2",
        // version "1.2" and the file present skip the download, while a null version never equals
        // the stored string and forces one.
        if (oldVersion.equals(version) && file.exists()) {
            Logger.info(TAG, "downloadJs: file exists url = " + url + ";" + version + "======" + oldVersion);
            mRuntimeLaunchListener.onDownloadJsSuccess(file.getAbsolutePath());
            launchCore(gameInfo);
            return;
        }

        // A downloader already cached for this URL is reused as is, and the existing file is kept.
        CommonDownloader tmpJsSdkDownloader = DownloaderInstance.getInstance().getCachedDownloader(url);
        if (tmpJsSdkDownloader == null) {
            // A bridge.js here is another version's or unfinished, so it is removed, not resumed onto.
            file.delete();
            tmpJsSdkDownloader = new CommonDownloader(url, file.getAbsolutePath(), 3, true);
        }

        final CommonDownloader finalJsSdkDownloader = tmpJsSdkDownloader;

        tmpJsSdkDownloader.download(new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                Logger.info(TAG, "downloadJs: success url = " + url + "; version:" + version + ";file:" + file.getAbsolutePath());
                String filePath = finalJsSdkDownloader.getDestPath();
                mRuntimeLaunchListener.onDownloadJsSuccess(filePath);

                // The version is saved only after success, so a failed download leaves a mismatch
                // and the next launch downloads again; commit() writes synchronously before the
                // core starts.
                mSharedPreferences.edit().putString(JS_VERSION, version).commit();
                launchCore(gameInfo);
            }

            @Override
            public void onFailed(APIStatus apiStatus) {
                Logger.info(TAG, "downloadJs: failed url = " + url + "; version:" + version + "; filePath = " + file.getAbsolutePath());
                // A failed download ends the launch here, and launchCore is not reached.
                mRuntimeLaunchListener.onDownloadJsFail();
            }
        });
    }
}
