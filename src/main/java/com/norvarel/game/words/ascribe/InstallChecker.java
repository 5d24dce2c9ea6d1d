package com.norvarel.game.words.ascribe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norvarel.framework.core.common.App;
import com.norvarel.game.words.util.ActivityUtils;

import java.util.concurrent.TimeoutException;

/**
 * Watches for a game being installed after its package was handed to the installer: onInstalled
 * when the system announces the package added, onFailed when it has not come within WAIT_MS.
 */
public class InstallChecker {

    public static final long WAIT_MS = 10 * 60 * 1000L;

    /**
     * @throws GetFailedException without a package name to watch
     * @throws InstalledException when the package is already installed
     */
    public static void watch(final String packageName, final InstallCallback callback)
            throws InstalledException, GetFailedException {
        if (TextUtils.isEmpty(packageName)) {
            throw new GetFailedException();
        }
        final Context context = App.get();
        if (ActivityUtils.isAppInstalled(context, packageName)) {
            throw new InstalledException(packageName + " is installed");
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                Uri data = intent.getData();
                if (data == null || !packageName.equals(data.getSchemeSpecificPart())) {
                    return;
                }
                handler.removeCallbacksAndMessages(null);
                context.unregisterReceiver(this);
                if (callback != null) {
                    callback.onInstalled(packageName);
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        context.registerReceiver(receiver, filter);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                context.unregisterReceiver(receiver);
                if (callback != null) {
                    callback.onFailed(packageName, new TimeoutException(packageName + " not installed"));
                }
            }
        }, WAIT_MS);
    }
}
