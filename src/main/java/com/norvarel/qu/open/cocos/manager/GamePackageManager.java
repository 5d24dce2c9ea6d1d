/*
 * Preloads a list of game packages one at a time through a queue. preload copies the list into
 * gamePool, and checkNext pops the head and asks the runtime to check it. Entries missing an app
 * id, version or url are skipped. An entry that passes the check is done, and one that fails is
 * downloaded into the given directory and installed once the download succeeds. Every stage is
 * reported to the RuntimeLaunchListener under GAME_PACKAGE.
 */
package com.norvarel.qu.open.cocos.manager;

import android.os.Bundle;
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

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class GamePackageManager {

    private static final String TAG = GamePackageManager.class.getSimpleName();
    private CocosGameRuntime mRuntime;
    private RuntimeCoreInfo mRuntimeCoreInfo;
    private RuntimeLaunchListener mRuntimeLaunchListener;
    /**
     * Directory where downloaded cpk files are written and where checks look for them.
     */
    private File mGamePackageDir;
    /**
     * Queue of entries still to check; it stays null until preload receives a non-empty list.
     */
    private LinkedList<GameAppInfo> gamePool;

    public GamePackageManager(CocosGameRuntime runtime, RuntimeCoreInfo runtimeCoreInfo, RuntimeLaunchListener listener, File dir) {
        mRuntime = runtime;
        mRuntimeCoreInfo = runtimeCoreInfo;
        mRuntimeLaunchListener = listener;
        mGamePackageDir = dir;
    }

    /**
     * For app id "a1" and version "2.0" the path is "a1.2.0.cpk". The check and the download build
     * the same path, so they refer to the same file.
     */
    private File getGamePath(GameAppInfo gameAppInfo) {
        return new File(mGamePackageDir, String.format("%s.%s.cpk", gameAppInfo.appId, gameAppInfo.version));
    }

    /**
     * @param gameAppInfo app 数据
     */
    private void downloadGameCpk(GameAppInfo gameAppInfo) {
        final File gameFile = getGamePath(gameAppInfo);
        final String url = gameAppInfo.url;
        final String version = gameAppInfo.version;
        RequestUtils.Builder builder = new RequestUtils.Builder(gameAppInfo.url)
                .params(true)
                .breakPoint(true)
                .callback(new HttpCallback() {
                    @Override
                    public void onSuccess(Object result) {

                        Logger.info(TAG, "downloadGame: success url = " + url + "; version:" + version + ";file:" + gameFile.getAbsolutePath());
                        mRuntimeLaunchListener.onDownloadSuccess(ResourceType.GAME_PACKAGE, gameFile.getPath());
                        installGame(gameAppInfo ,gameFile);
                    }

                    @Override
                    public void onFailed(APIStatus status) {
                        Logger.info(TAG, "downloadGame: failed url = " + url + "; version:" + version + "; filePath = " + gameFile.getAbsolutePath());
                        // A null status is reported with a null throwable.
                        mRuntimeLaunchListener.onDownloadFailure(ResourceType.GAME_PACKAGE, status == null ? null : status.throwable);
                    }

                });
        try {
            builder.download(gameFile);
        } catch (Exception e) {
            Logger.error(TAG, "downloadTask: error --- " + e.toString());
            mRuntimeLaunchListener.onDownloadFailure(ResourceType.GAME_PACKAGE, e);
        }
    }

    /**
     * 检测是否需要安装或者升级游戏 Cpk
     */
    private void checkGamVersion(final GameAppInfo gameAppInfo) {
        // Invalid entries are skipped with no listener call, and the queue moves on.
        if (!checkParams(gameAppInfo)) {
            checkNext();
            return;
        }
        final File mGamePackagePath = getGamePath(gameAppInfo);

        // The check bundle includes the local path where the downloaded cpk would be.
        mRuntime.checkGameVersion(buildGameOptions(gameAppInfo, mGamePackagePath), new CocosGameRuntime.PackageCheckVersionListener() {
            @Override
            public void onCheckVersionStart(Bundle bundle) {
                Logger.info(TAG, "onCheckVersionStart");
                mRuntimeLaunchListener.onCheckStart(ResourceType.GAME_PACKAGE);
            }

            @Override
            public void onSuccess() {
                Logger.info(TAG, "onCheckVersionSuccess");
                mRuntimeLaunchListener.onCheckSuccess(ResourceType.GAME_PACKAGE);
                checkNext();
            }

            @Override
            public void onFailure(Throwable throwable) {
                Logger.info(TAG, "downloadGame:" + throwable.getMessage());
                mRuntimeLaunchListener.onCheckFailure(ResourceType.GAME_PACKAGE, throwable);
                downloadGameCpk(gameAppInfo);
                // The download runs asynchronously, so the next entry's check starts before this
                // download or its install finishes.
                checkNext();
            }
        });
    }

    /**
     * 安装游戏 Cpk
     */
    private void installGame(final GameAppInfo gameAppInfo, File file) {
        // Install uses the same bundle keys as the check, pointing at the downloaded file.
        Bundle bundle = buildGameOptions(gameAppInfo, file);

        mRuntime.installGamePackage(bundle, new CocosGameRuntime.PackageInstallListener() {
            @Override
            public void onInstallStart() {
                Logger.info(TAG, "onInstallStart:" + gameAppInfo.toString());

                mRuntimeLaunchListener.onInstallStart(ResourceType.GAME_PACKAGE);
            }

            @Override
            public void onSuccess() {
                Logger.info(TAG, "onInstallSuccess:" + gameAppInfo.toString());

                // Install results are only reported; they do not advance the queue.
                mRuntimeLaunchListener.onInstallSuccess(ResourceType.GAME_PACKAGE);
            }

            @Override
            public void onFailure(Throwable throwable) {
                Logger.info(TAG, "onInstallFailure:" + gameAppInfo.toString() + throwable);

                mRuntimeLaunchListener.onInstallFailure(ResourceType.GAME_PACKAGE, throwable);
            }
        });
    }

    private Bundle buildGameOptions(GameAppInfo gameAppInfo, File file) {
        Bundle bundle = new Bundle();
        bundle.putString("rt_game_package_app_id", gameAppInfo.appId);
        bundle.putString("rt_game_package_hash", gameAppInfo.hash);
        bundle.putString("rt_game_package_path", file.getAbsolutePath());
        bundle.putString("rt_game_package_version", gameAppInfo.version);
        return bundle;
    }

    private boolean checkParams(GameAppInfo gameAppInfo) {
        if (gameAppInfo == null || TextUtils.isEmpty(gameAppInfo.appId) || TextUtils.isEmpty(gameAppInfo.version) || TextUtils.isEmpty(gameAppInfo.url)) {
            return false;
        }
        return true;
    }

    public void preload(List<GameAppInfo> gameAppList) {
        // A null or empty list does nothing and leaves any earlier queue in place. A non-empty
        // list replaces it.
        if (gameAppList != null && !gameAppList.isEmpty()) {
            gamePool = new LinkedList<>(gameAppList);
            checkNext();
        }

    }

    private void checkNext() {
        // When the queue is empty, preloading ends silently; no completion callback is made.
        if (!gamePool.isEmpty()) {
            checkGamVersion(gamePool.pop());
        }
    }
}
