/*
 * Brings the Cocos core package to a usable state and then calls the subclass's onCoreReady().
 * launch() chooses between two paths. When the runtime reports a dynamic core, it asks the runtime
 * to check the core version. Otherwise it installs the core with a fixed version and no check. The
 * check, local-install, download and install steps are chained through four listener fields. Each
 * one forwards its events to the RuntimeLaunchListener tagged COCOS_CORE and starts the next step.
 * localCoreRepoDir is the only mutable state, and launch() writes it before any callback can read
 * it.
 */
package com.norvarel.qu.open.cocos.container;

import android.os.Bundle;
import android.text.TextUtils;

import com.cocos.game.CocosGameRuntime;
import com.norvarel.platform.log.Logger;
import com.norvarel.qu.open.cocos.data.RuntimeCoreInfo;
import com.norvarel.qu.open.cocos.interfaces.ResourceType;
import com.norvarel.qu.open.cocos.interfaces.RuntimeLaunchListener;

import java.io.File;

/**
 * Cocos核心管理器
 */
abstract class CocosCoreManager {


    private static final String TAG = CocosCoreManager.class.getSimpleName();

    /**
     * May be null; launch() then returns right after storing the directory, and no runtime call or
     * callback is started.
     */
    private final CocosGameRuntime mRuntime;
    /**
     * Supplies version, desc and sign for every bundle sent to the runtime; download bundles carry
     * only version and desc.
     */
    private final RuntimeCoreInfo mRuntimeCoreInfo;
    /**
     * Receives every progress and result event tagged COCOS_CORE; it is used without a null check,
     * so it must be non-null.
     */
    private final RuntimeLaunchListener mRuntimeLaunchListener;

    /**
     * Read only by the version-check failure callback; null or empty skips the local install
     * attempt.
     */
    private String localCoreRepoDir; // 本地核心库目录


    /*========================================= 异步回调处理 ==========================================*/

    private final CocosGameRuntime.PackageCheckVersionListener preCheckVersionListener = new CocosGameRuntime.PackageCheckVersionListener() {
        // Used only when mRuntime.isCoreDynamic() returns true. The chain is: check, then on failure
        // a local install, then a download followed by an install. Each success ends in
        // onCoreReady().
        @Override
        public void onCheckVersionStart(Bundle options) {
            Logger.info(TAG, "preCheckVersionListener.onCheckVersionStart");
            mRuntimeLaunchListener.onCheckStart(ResourceType.COCOS_CORE);
        }

        @Override
        public void onSuccess() {
            Logger.info(TAG, "preCheckVersionListener.onSuccess");
            mRuntimeLaunchListener.onCheckSuccess(ResourceType.COCOS_CORE);
            onCoreReady();
        }

        @Override
        public void onFailure(Throwable cause) {
            Logger.error(TAG, "preCheckVersionListener.onFailure " + cause);
            if (mRuntime == null) {
                return;
            }

            // With a local directory, onCheckFailure is not sent; the listener sees the events of
            // the local install attempt instead.
            if (!TextUtils.isEmpty(localCoreRepoDir)) {
                // 有本地core包目录时，先尝试直接安装，安装失败再走下载流程
                installCorePackage(localCoreRepoDir, tryInstallCoreListener);
            } else {
                mRuntimeLaunchListener.onCheckFailure(ResourceType.COCOS_CORE, cause);
                // Without a local directory, a download is tried only when
                // mRuntime.isCoreDynamic() returns true. Otherwise onCheckFailure is the last event.
                if (mRuntime.isCoreDynamic()) {
                    downloadPackage(mCorePackageDownloadListener); // 继续downloadPackage
                }
            }
        }
    };

    /**
     * Handles the local-directory attempt only. Its failure is logged but not passed on as
     * onInstallFailure, so the listener sees onInstallStart followed by download events.
     */
    private final CocosGameRuntime.PackageInstallListener tryInstallCoreListener = new CocosGameRuntime.PackageInstallListener() {
        @Override
        public void onInstallStart() {
            Logger.info(TAG, "tryInstallCoreListener.onInstallStart");
            mRuntimeLaunchListener.onInstallStart(ResourceType.COCOS_CORE);
        }

        @Override
        public void onSuccess() {
            Logger.info(TAG, "tryInstallCoreListener.onSuccess");
            mRuntimeLaunchListener.onInstallSuccess(ResourceType.COCOS_CORE);
            onCoreReady();
        }

        @Override
        public void onFailure(Throwable cause) {
            Logger.info(TAG, "tryInstallCoreListener.onFailure:" + cause.getMessage());
            // Reached only from the check-failure path, which itself runs only in dynamic mode, so
            // no isCoreDynamic() test is needed before downloading.
            downloadPackage(mCorePackageDownloadListener); // 继续downloadPackage
        }
    };

    private final CocosGameRuntime.PackageDownloadListener mCorePackageDownloadListener = new CocosGameRuntime.PackageDownloadListener() {
        @Override
        public void onDownloadStart() {
            Logger.info(TAG, "mCorePackageDownloadListener.onDownloadStart");
            mRuntimeLaunchListener.onDownloadStart(ResourceType.COCOS_CORE);
        }

        @Override
        public void onDownloadProgress(long downloaded, long total) {
            Logger.info(TAG, "mCorePackageDownloadListener.onDownloadProgress");
            mRuntimeLaunchListener.onDownloadProgress(ResourceType.COCOS_CORE, downloaded, total);

        }

        @Override
        public void onDownloadRetry(int retryCount) {
            Logger.info(TAG, "mCorePackageDownloadListener.onDownloadRetry: " + retryCount);
            mRuntimeLaunchListener.onDownloadRetry(ResourceType.COCOS_CORE, retryCount);
        }

        @Override
        public void onSuccess(String dir) {
            Logger.info(TAG, "mCorePackageDownloadListener.onSuccess");
            mRuntimeLaunchListener.onDownloadSuccess(ResourceType.COCOS_CORE, dir);
            // The directory reported by the runtime becomes the base for detail.json in
            // installCorePackage.
            installCorePackage(dir, mCoreInstallListener); // 继续install package
        }

        @Override
        public void onFailure(Throwable cause) {
            Logger.error(TAG, "mCorePackageDownloadListener.onFailure:" + cause);
            // Terminal: no install is attempted and onCoreReady() is not called.
            mRuntimeLaunchListener.onDownloadFailure(ResourceType.COCOS_CORE, cause);
        }
    };

    /**
     * Serves both the install after a download and the fixed-version install in non-dynamic mode;
     * its failure ends the chain without onCoreReady().
     */
    private final CocosGameRuntime.PackageInstallListener mCoreInstallListener = new CocosGameRuntime.PackageInstallListener() {

        @Override
        public void onInstallStart() {
            Logger.info(TAG, "mCoreListener.onInstallStart");
            mRuntimeLaunchListener.onInstallStart(ResourceType.COCOS_CORE);
        }

        @Override
        public void onSuccess() {
            Logger.info(TAG, "mCoreListener.onSuccess");
            mRuntimeLaunchListener.onInstallSuccess(ResourceType.COCOS_CORE);
            onCoreReady();
        }

        @Override
        public void onFailure(Throwable cause) {
            Logger.info(TAG, "mCoreListener.onFailure:" + cause.getMessage());
            mRuntimeLaunchListener.onInstallFailure(ResourceType.COCOS_CORE, cause);
        }
    };

    CocosCoreManager(CocosGameRuntime runtime, RuntimeCoreInfo coreInfo,
                     RuntimeLaunchListener launchListener) {
        this.mRuntime = runtime;
        this.mRuntimeCoreInfo = coreInfo;
        this.mRuntimeLaunchListener = launchListener;
    }

    void launch(String localRepoDir) {
        // Stored before the runtime call because preCheckVersionListener.onFailure reads it once
        // the check fails.
        this.localCoreRepoDir = localRepoDir;
        if (mRuntime == null) {
            return;
        }

        Bundle options = new Bundle();
        if (mRuntime.isCoreDynamic()) {
            options.putString("rt_core_package_version", mRuntimeCoreInfo.version);
            options.putString("rt_core_package_version_desc", mRuntimeCoreInfo.desc);
            options.putString("rt_core_package_hash", mRuntimeCoreInfo.sign);
            mRuntime.checkCoreVersion(options, preCheckVersionListener);
        } else {
            // 不做版本检查，以固定版本号直接安装core
            options.putString("rt_core_package_version", "1.0.0");
            // This bundle carries no package path, hash or description, unlike the one built in
            // installCorePackage; the result still arrives through mCoreInstallListener.
            mRuntime.installCorePackage(options, mCoreInstallListener);
        }
    }

    /**
     * 以下载目录中的detail.json及核心描述信息安装core包。
     *
     * @param cocosCorePackageDir cocos core包目录，detail.json所在位置
     */
    private void installCorePackage(String cocosCorePackageDir, CocosGameRuntime.PackageInstallListener coreInstallListener) {
        // Example: for cocosCorePackageDir "/data/core" the path becomes "/data/core/detail.json",
        // since File.separator is "/" on Android.
        Bundle options = new Bundle();
        options.putString("rt_core_package_path",
                cocosCorePackageDir + File.separator + "detail.json");
        options.putString("rt_core_package_version", mRuntimeCoreInfo.version);
        options.putString("rt_core_package_version_desc", mRuntimeCoreInfo.desc);
        options.putString("rt_core_package_hash", mRuntimeCoreInfo.sign);
        mRuntime.installCorePackage(options, coreInstallListener);
    }

    private void downloadPackage(CocosGameRuntime.PackageDownloadListener downloadListener) {
        // The address is built by inserting mRuntimeCoreInfo.version into a fixed path ending in
        // detail.json, so each core version has its own download location.
        String coreCDNUrl = "https://game-cdn.example/cocos-dynamic-core/release-" + mRuntimeCoreInfo.version + "/detail.json";
        Bundle options = new Bundle();
        options.putString("rt_core_package_url", coreCDNUrl);
        options.putString("rt_core_package_version", mRuntimeCoreInfo.version);
        options.putString("rt_core_package_version_desc", mRuntimeCoreInfo.desc);
        mRuntime.downloadCorePackage(options, downloadListener);
    }

    /**
     * Called from the success callback of the version check, of the local install attempt and of
     * mCoreInstallListener.
     */
    abstract public void onCoreReady();
}
