/*
 * Brings the Cocos core to a ready state and signals CoreStateCallback.coreReadySuccess when it
 * is. With a dynamic core, a version check either passes directly or, on failure, leads to
 * downloading the core package and then installing it from the download folder. With a static
 * core, only an install is requested. Every stage is reported to the RuntimeLaunchListener under
 * ResourceType.COCOS_CORE. Download and install failures are only reported, so the callback fires
 * only after a passed check or a successful install.
 */
package com.norvarel.qu.open.cocos.manager;

import android.os.Bundle;

import com.cocos.game.CocosGameRuntime;
import com.norvarel.platform.log.Logger;
import com.norvarel.qu.open.cocos.data.RuntimeCoreInfo;
import com.norvarel.qu.open.cocos.interfaces.ResourceType;
import com.norvarel.qu.open.cocos.interfaces.RuntimeLaunchListener;

import java.io.File;

public class GameCoreManager {
    private static final String TAG = GameCoreManager.class.getSimpleName();

    private final CocosGameRuntime mRuntime;
    private final RuntimeLaunchListener mRuntimeLaunchListener;
    private final RuntimeCoreInfo mRuntimeCoreInfo;
    /**
     * Receives coreReadySuccess after a passed check or a finished install; it is this class's
     * only signal that the core is usable.
     */
    private final CoreStateCallback mCoreStateCallback;

    public GameCoreManager(final CocosGameRuntime runtime,
                           final RuntimeCoreInfo runtimeCoreInfo,
                           final RuntimeLaunchListener listener,
                           final CoreStateCallback coreStateCallback) {
        this.mRuntime = runtime;
        this.mRuntimeCoreInfo = runtimeCoreInfo;
        this.mRuntimeLaunchListener = listener;
        this.mCoreStateCallback = coreStateCallback;
    }

    // 检查Core版本
    public void checkCoreVersion() {
        // With no runtime, nothing happens and no listener or callback is called.
        if (mRuntime != null) {
            final Bundle bundle = new Bundle();
            // When isCoreDynamic() returns true, the configured version, description and hash are
            // checked. Otherwise an install is requested with the fixed version "1.0.0" and no
            // package path.
            if (mRuntime.isCoreDynamic()) {
                bundle.putString("rt_core_package_version", mRuntimeCoreInfo.version);
                bundle.putString("rt_core_package_version_desc", mRuntimeCoreInfo.desc);
                bundle.putString("rt_core_package_hash", mRuntimeCoreInfo.sign);
                mRuntime.checkCoreVersion(bundle, mCocosCoreCheckVersionListener);
            } else {
                bundle.putString("rt_core_package_version", "1.0.0");
                mRuntime.installCorePackage(bundle, mCoreInstallListener);
            }
        }
    }

    // 加载Core动态包
    public void downloadCorePackage() {
        // The URL is built from the configured version; for example, version 2.1.0 points at the
        // release-2.1.0/detail.json path.
        final String packageUrl = "https://game-cdn.example/cocos-dynamic-core/release-" + mRuntimeCoreInfo.version + "/detail.json";
        // Skipped when the runtime is missing or isCoreDynamic() is false; the caller then receives
        // no further callback.
        if (mRuntime != null && mRuntime.isCoreDynamic()) {
            final Bundle bundle = new Bundle();
            bundle.putString("rt_core_package_url", packageUrl);
            bundle.putString("rt_core_package_version", mRuntimeCoreInfo.version);
            bundle.putString("rt_core_package_version_desc", mRuntimeCoreInfo.desc);
            mRuntime.downloadCorePackage(bundle, mCorePackageDownloadListener);
        }
    }

    // 安装Core动态包
    public void installCorePackage(String packagePath) {
        final Bundle bundle = new Bundle();
        // packagePath is the folder returned by the download; the install is pointed at the
        // detail.json inside it, with the same version, description and hash the check uses.
        final String path = packagePath + File.separator + "detail.json";
        bundle.putString("rt_core_package_path", path);
        bundle.putString("rt_core_package_version", mRuntimeCoreInfo.version);
        bundle.putString("rt_core_package_version_desc", mRuntimeCoreInfo.desc);
        bundle.putString("rt_core_package_hash", mRuntimeCoreInfo.sign);
        mRuntime.installCorePackage(bundle, mCoreInstallListener);
    }

    // 检查Core版本的回调
    private final CocosGameRuntime.PackageCheckVersionListener mCocosCoreCheckVersionListener = new CocosGameRuntime.PackageCheckVersionListener() {
        @Override
        public void onCheckVersionStart(Bundle bundle) {
            Logger.debug(TAG, "mPackageCheckVersionListener.onCheckVersionStart");
            mRuntimeLaunchListener.onCheckStart(ResourceType.COCOS_CORE);
        }

        @Override
        public void onSuccess() {
            Logger.debug(TAG, "mPackageCheckVersionListener.onSuccess");
            mRuntimeLaunchListener.onCheckSuccess(ResourceType.COCOS_CORE);
            mCoreStateCallback.coreReadySuccess();
        }

        @Override
        public void onFailure(Throwable throwable) {
            Logger.error(TAG, "mPackageCheckVersionListener.onFailure " + throwable);
            // The failure is passed on only when a runtime exists, and a download is tried only
            // for a dynamic core.
            if (mRuntime != null) {
                mRuntimeLaunchListener.onCheckFailure(ResourceType.COCOS_CORE, throwable);
                if (mRuntime.isCoreDynamic()) {
                    downloadCorePackage();
                }
            }
        }
    };

    // 安装Core动态包的回调
    private final CocosGameRuntime.PackageInstallListener mCoreInstallListener = new CocosGameRuntime.PackageInstallListener() {

        @Override
        public void onInstallStart() {
            Logger.debug(TAG, "mCoreListener.onInstallStart");
            mRuntimeLaunchListener.onInstallStart(ResourceType.COCOS_CORE);
        }

        @Override
        public void onSuccess() {
            Logger.debug(TAG, "mCoreListener.onSuccess");
            mRuntimeLaunchListener.onInstallSuccess(ResourceType.COCOS_CORE);
            // Both the static install and the dynamic download-then-install end here.
            mCoreStateCallback.coreReadySuccess();
        }

        @Override
        public void onFailure(Throwable throwable) {
            Logger.debug(TAG, "mCoreListener.onFailure:" + throwable.getMessage());
            // Neither a retry nor coreReadySuccess follows a failed install.
            mRuntimeLaunchListener.onInstallFailure(ResourceType.COCOS_CORE, throwable);
        }
    };

    // 加载Core动态包的回调
    private final CocosGameRuntime.PackageDownloadListener mCorePackageDownloadListener = new CocosGameRuntime.PackageDownloadListener() {

        @Override
        public void onDownloadStart() {
            Logger.debug(TAG, "mCorePackageDownloadListener.onDownloadStart");
            mRuntimeLaunchListener.onDownloadStart(ResourceType.COCOS_CORE);
        }

        @Override
        public void onDownloadProgress(long bytesReceived, long totalBytes) {
            Logger.debug(TAG, "mCorePackageDownloadListener.onDownloadProgress");
            mRuntimeLaunchListener.onDownloadProgress(ResourceType.COCOS_CORE, bytesReceived, totalBytes);
        }

        @Override
        public void onDownloadRetry(int currentCount) {
            // Only reports the retry count; no attempt is started here.
            Logger.debug(TAG, "mCorePackageDownloadListener.onDownloadRetry: " + currentCount);
            mRuntimeLaunchListener.onDownloadRetry(ResourceType.COCOS_CORE, currentCount);
        }

        @Override
        public void onSuccess(String destPath) {
            Logger.debug(TAG, "mCorePackageDownloadListener.onSuccess");
            mRuntimeLaunchListener.onDownloadSuccess(ResourceType.COCOS_CORE, destPath);
            // destPath is the downloaded folder; installCorePackage appends detail.json to it.
            installCorePackage(destPath);
        }

        @Override
        public void onFailure(Throwable throwable) {
            Logger.error(TAG, "mCorePackageDownloadListener.onFailure:" + throwable);
            // A failed download ends the core step without coreReadySuccess.
            mRuntimeLaunchListener.onDownloadFailure(ResourceType.COCOS_CORE, throwable);
        }
    };

    public interface CoreStateCallback {
        void coreReadySuccess();
    }
}
