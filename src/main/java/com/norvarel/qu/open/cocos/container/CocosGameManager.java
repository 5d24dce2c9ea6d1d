/*
 * Gets a Cocos game package ready and reports launch progress. launch() asks the runtime to check
 * the installed game version for appId. A passing check reports success after a 30 ms delay. A
 * failing check downloads the package, using customPackageDownloader when one was given and the
 * runtime's own downloader otherwise. A failed custom download falls back to the runtime download,
 * and any finished download is installed through installPackage. Every step is reported to the
 * RuntimeLaunchListener tagged GAME_PACKAGE, and both success paths end with onLaunchSuccess() and
 * then launchProfile.onLaunchGameFinished().
 */
package com.norvarel.qu.open.cocos.container;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.cocos.game.CocosGameRuntime;
import com.norvarel.framework.http.callback.RequestCallback;
import com.norvarel.framework.http.model.APIStatus;
import com.norvarel.framework.http.model.ProgressUpdateEvent;
import com.norvarel.platform.log.Logger;
import com.norvarel.qu.open.cocos.data.GameAppInfo;
import com.norvarel.qu.open.cocos.interfaces.ResourceType;
import com.norvarel.qu.open.cocos.interfaces.RuntimeLaunchListener;

/**
 * Cocos游戏管理器
 */
class CocosGameManager {

    private static final String TAG = CocosGameManager.class.getSimpleName();

    private final String appId;
    private final CocosGameRuntime mRuntime;
    private final GameAppInfo mAppInfo;
    private final RuntimeLaunchListener mRuntimeLaunchListener;
    /**
     * Null means the runtime's own downloader is used as soon as the version check fails.
     */
    private final CommonDownloader customPackageDownloader;
    private final LaunchProfile launchProfile;

    CocosGameManager(String appId, CocosGameRuntime runtime, GameAppInfo appInfo,
                     RuntimeLaunchListener launchListener, CommonDownloader packDownloader, LaunchProfile launchProfile) {
        this.appId = appId;
        this.mRuntime = runtime;
        this.mAppInfo = appInfo;
        this.mRuntimeLaunchListener = launchListener;
        this.customPackageDownloader = packDownloader;
        this.launchProfile = launchProfile;
        // Reads appInfo.url, so a null appInfo fails here at construction.
        Log.i("CommonDownloader", "appInfo " +  appInfo.url + ", packDownloader " + packDownloader);
    }

    void launch() {
        Bundle options = new Bundle();
        options.putString("rt_game_package_app_id", appId);
        options.putString("rt_game_package_hash", mAppInfo.hash);
        options.putString("rt_game_package_version", mAppInfo.version);

        // Only the check starts here; every later step is triggered from the listener callbacks
        // below.
        mRuntime.checkGameVersion(options, mTryCheckGameVersion);
    }

    private void installPackage(String packagePath, CocosGameRuntime.PackageInstallListener listener) {
        Bundle options = new Bundle();
        options.putString("rt_game_package_app_id", appId);
        options.putString("rt_game_package_hash", mAppInfo.hash);
        options.putString("rt_game_package_version", mAppInfo.version);
        options.putString("rt_game_package_path", packagePath);
        mRuntime.installGamePackage(options, listener);
    }

    /*========================================= 异步回调处理 ==========================================*/

    private final CocosGameRuntime.PackageCheckVersionListener mTryCheckGameVersion = new CocosGameRuntime.PackageCheckVersionListener() {

        @Override
        public void onCheckVersionStart(Bundle options) {
            Logger.info(TAG, "TryCheckGameVersion.onCheckVersionStart");
            mRuntimeLaunchListener.onCheckStart(ResourceType.GAME_PACKAGE);
        }

        @Override
        public void onSuccess() {
            Logger.info(TAG, "TryCheckGameVersion.onSuccess");
            mRuntimeLaunchListener.onCheckSuccess(ResourceType.GAME_PACKAGE);
            // new Handler() binds to the calling thread's Looper, so this callback must run on a
            // thread that has one; the two calls then run at least 30 ms after onSuccess returns.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRuntimeLaunchListener.onLaunchSuccess();
                    onLaunchFinish();
                }
            }, 30);
        }

        @Override
        public void onFailure(Throwable cause) {
            Logger.error(TAG, "TryCheckGameVersion.onFailure:" + cause.getMessage());
            // A downloader passed in may already hold an outcome; CommonDownloader.download
            // replays a stored success or failure at once instead of fetching again.
            if (customPackageDownloader != null) {
                customPackageDownloader.download(mCustomDownloadCallback);
            } else {
                Bundle options = new Bundle();
                options.putString("rt_game_package_app_id", appId);
                options.putString("rt_game_package_hash", mAppInfo.hash);
                options.putString("rt_game_package_version", mAppInfo.version);
                // Unlike the check and install bundles, this one adds the URL the runtime
                // downloads from.
                options.putString("rt_game_package_url", mAppInfo.url);

                mRuntime.downloadGamePackage(options, mGamePackageDownloadListener);
            }
        }
    };

    private final CocosGameRuntime.PackageDownloadListener mGamePackageDownloadListener = new CocosGameRuntime.PackageDownloadListener() {
        @Override
        public void onDownloadStart() {
            Logger.info(TAG, "mGamePackageDownloadListener.onDownloadStart");
            mRuntimeLaunchListener.onDownloadStart(ResourceType.GAME_PACKAGE);
        }

        @Override
        public void onDownloadProgress(long downloaded, long total) {
            Logger.info(TAG, "mGamePackageDownloadListener.onDownloadProgress");
            mRuntimeLaunchListener.onDownloadProgress(ResourceType.GAME_PACKAGE, downloaded, total);
        }

        @Override
        public void onDownloadRetry(int retryCount) {
            Logger.info(TAG, "mGamePackageDownloadListener.onDownloadRetry: " + retryCount);
            mRuntimeLaunchListener.onDownloadRetry(ResourceType.GAME_PACKAGE, retryCount);
        }

        @Override
        public void onSuccess(String dir) {
            Logger.info(TAG, "mGamePackageDownloadListener.onSuccess");
            mRuntimeLaunchListener.onDownloadSuccess(ResourceType.GAME_PACKAGE, dir);
            installPackage(dir, mGamePackageInstallListener);
        }

        @Override
        public void onFailure(Throwable cause) {
            Logger.error(TAG, "mGamePackageDownloadListener.onFailure:" + cause.getMessage());
            // Terminal: no install follows and launchProfile is not notified.
            mRuntimeLaunchListener.onDownloadFailure(ResourceType.GAME_PACKAGE, cause);
        }
    };

    private final RequestCallback mCustomDownloadCallback = new RequestCallback() {

        @Override
        public void onSuccess(Object result) {
            Logger.info(TAG, "CustomDownloadCallback.onSuccess");
            // The path is the file destination given to the CommonDownloader, not a directory, and
            // it is passed to the install as it stands.
            String path = customPackageDownloader.getDestPath();
            mRuntimeLaunchListener.onDownloadSuccess(ResourceType.GAME_PACKAGE, path);
            installPackage(path, mGamePackageInstallListener);
        }

        @Override
        public void onFailed(APIStatus errStatus) {
            // The custom failure is not reported as onDownloadFailure; the same bundle as the
            // check-failure path starts the runtime download, and the listener then sees that
            // download's events.
            Bundle options = new Bundle();
            options.putString("rt_game_package_app_id", appId);
            options.putString("rt_game_package_hash", mAppInfo.hash);
            options.putString("rt_game_package_version", mAppInfo.version);
            options.putString("rt_game_package_url", mAppInfo.url);
            mRuntime.downloadGamePackage(options, mGamePackageDownloadListener);
        }

        @Override
        public void onProgress(ProgressUpdateEvent progress) {
            // The custom path reports only progress and the final result; no onDownloadStart or
            // onDownloadRetry is sent for it.
            Logger.info(TAG, "mGamePackageDownloadListener.onDownloadProgress: "
                    + progress.bytes + "/" + progress.total);
            mRuntimeLaunchListener.onDownloadProgress(ResourceType.GAME_PACKAGE, progress.bytes, progress.total);
        }
    };

    private final CocosGameRuntime.PackageInstallListener mGamePackageInstallListener = new CocosGameRuntime.PackageInstallListener() {

        @Override
        public void onInstallStart() {
            Logger.info(TAG, "mGamePackageInstallListener.onInstallStart");
            mRuntimeLaunchListener.onInstallStart(ResourceType.GAME_PACKAGE);
        }

        @Override
        public void onSuccess() {
            Logger.info(TAG, "mGamePackageInstallListener.onSuccess");
            mRuntimeLaunchListener.onInstallSuccess(ResourceType.GAME_PACKAGE);
            // Same order as the version-check success path: launch success first, then
            // launchProfile.
            mRuntimeLaunchListener.onLaunchSuccess();
            onLaunchFinish();
        }

        @Override
        public void onFailure(Throwable cause) {
            // Terminal: onLaunchSuccess and launchProfile are not called on failure.
            mRuntimeLaunchListener.onInstallFailure(ResourceType.GAME_PACKAGE, cause);
        }
    };

    /**
     * Shared last step of both success paths; launchProfile is used without a null check.
     */
    private void onLaunchFinish() {
        launchProfile.onLaunchGameFinished();
    }
}
