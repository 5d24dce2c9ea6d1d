/*
 * Application code for the dispatching process. It keeps a static instance set in
 * attachBaseContext, and in onCreate it registers every game activity declared in a separate
 * process with CocosStackManager.
 */
package com.norvarel.qu.open.cocos.process;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.norvarel.platform.log.Logger;

public class GameDispatchApp extends AppLike {

    private static final String TAG = GameDispatchApp.class.getName();

    private static GameDispatchApp ourInstance;

    public static GameDispatchApp getInstance() {
        return ourInstance;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ourInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerGameProcesses();
    }

    /**
     * Each game process is a RecycleableCocosActivity subclass the manifest declares in its own
     * process; its stack is that process name.
     */
    private void registerGameProcesses() {
        try {
            // Reads the activities declared for this package. The array is null when none are
            // declared, hence the empty-array fallback.
            ActivityInfo[] activities = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            for (ActivityInfo info : activities == null ? new ActivityInfo[0] : activities) {
                // Activities in the package's default process are not game stacks.
                if (TextUtils.equals(info.processName, getPackageName())) {
                    continue;
                }
                Class<?> activityClass = Class.forName(info.name);
                // Keyed by process name, so two such activities in one process leave only the
                // later one registered.
                if (RecycleableCocosActivity.class.isAssignableFrom(activityClass)) {
                    CocosStackManager.getInstance().registerStack(info.processName, activityClass.asSubclass(Activity.class));
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            // One failed class lookup ends the whole loop, so later activities stay unregistered.
            Logger.error(e);
        }
    }

}
