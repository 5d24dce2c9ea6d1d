/*
 * Times the launch stages with SystemClock.elapsedRealtime, which keeps counting through deep
 * sleep and ignores wall-clock changes, and sends each duration as a tracking event. Each
 * on...Finished call reports the span since its matching start call, and onLaunchGameFinished also
 * reports the whole session since onStart.
 */
package com.norvarel.qu.open.cocos.container;

import android.os.SystemClock;

import com.norvarel.platform.datatracker.DataTracker;

import java.util.HashMap;
import java.util.Map;

public class LaunchProfile {

    private final String appId;

    private final String platform;

    LaunchProfile(String appId, String platform) {
        this.appId = appId;
        this.platform = platform;
    }

    /**
     * Timestamps default to 0, so a finish without its start reports the time since boot; for
     * example, an elapsedRealtime of 500000 yields a duration of 500000 ms.
     */
    private long startTimestamp;

    private long startLaunchSdkTimestamp;
    private long finishLaunchSdkTimestamp;

    private long startLaunchCoreTimestamp;
    private long finishLaunchCoreTimestamp;

    private long startLaunchGameTimestamp;
    private long finishLaunchGameTimestamp;

    public void onStart() {
        startTimestamp = SystemClock.elapsedRealtime();
    }

    public void onLaunchSdkStart() {
        startLaunchSdkTimestamp = SystemClock.elapsedRealtime();
    }

    public void onLaunchSdkFinished() {
        finishLaunchSdkTimestamp = SystemClock.elapsedRealtime();
        report("on_launch_sdk", finishLaunchSdkTimestamp - startLaunchSdkTimestamp);
    }

    public void onLaunchCoreStart() {
        startLaunchCoreTimestamp = SystemClock.elapsedRealtime();
    }

    public void onLaunchCoreFinished() {
        finishLaunchCoreTimestamp = SystemClock.elapsedRealtime();
        report("on_launch_core", finishLaunchCoreTimestamp - startLaunchCoreTimestamp);
    }

    public void onLaunchGameStart() {
        startLaunchGameTimestamp = SystemClock.elapsedRealtime();
    }

    public void onLaunchGameFinished() {
        finishLaunchGameTimestamp = SystemClock.elapsedRealtime();
        report("on_launch_game", finishLaunchGameTimestamp - startLaunchGameTimestamp);
        // The session runs from onStart to the end of the game launch, so it spans token, info,
        // script, core and game.
        report("on_launch_session", finishLaunchGameTimestamp - startTimestamp);
    }

    private void report(String action, long duration) {
        Map<String, String> map = new HashMap<>();
        // Concatenating with "" turns a null appId or platform into the text "null" rather than
        // throwing.
        map.put("app_id", appId + "");
        map.put("platform", platform + "");
        // Sent as a decimal string of milliseconds.
        map.put("duration", duration + "");
        DataTracker.newCmdEvent()
                .topic("qukan_client_collect_v2")
                .cmd(12001)
                .map(map)
                .action(action).track();
    }
}
