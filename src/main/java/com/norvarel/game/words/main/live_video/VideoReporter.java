/*
 * Sends the short-video page's watch and enter events to GameStatsCache under Game/shortvideo. It
 * also sends game download-complete and install events under a page name the caller supplies. Both
 * game events carry the same extra map built by game() and differ only in their event name.
 */
package com.norvarel.game.words.main.live_video;

import android.app.Activity;

import com.norvarel.game.common.stats.GameStatsCache;

import java.util.HashMap;
import java.util.Map;

/**
 * The short-video page's statistics.
 */
public class VideoReporter {

    private static final String PAGE = "Game/shortvideo";

    /** How long the page was watched, in ms. */
    public static void reportWatchDuration(long durationMs) {
        GameStatsCache.reportDuration(PAGE, "view_page", "leave", durationMs);
    }

    /** The page was shown, from the activity it lives in. */
    public static void reportPageEnter(Activity activity) {
        Map<String, String> extra = new HashMap<>();
        // Records the hosting activity's simple class name as "from".
        extra.put("from", activity.getClass().getSimpleName());
        GameStatsCache.report(PAGE, "view_page", "show", extra);
    }

    public static void reportDownloadComplete(String from, String type, String currentPage, String taskId, String sign,
                                              String packageName, String downloadUrl, String pageName) {
        // type is sent as the event's action and pageName as its page.
        GameStatsCache.report(pageName, "download_complete", type, game(from, currentPage, taskId, sign, packageName, downloadUrl));
    }

    public static void reportInstall(String from, String type, String currentPage, String taskId, String sign,
                                     String packageName, String downloadUrl, String pageName) {
        GameStatsCache.report(pageName, "install", type, game(from, currentPage, taskId, sign, packageName, downloadUrl));
    }

    /**
     * Builds a new map on every call, and null arguments go in as null values.
     */
    private static Map<String, Object> game(String from, String currentPage, String taskId, String sign,
                                            String packageName, String downloadUrl) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("from", from);
        extra.put("current_page", currentPage);
        extra.put("task_id", taskId);
        extra.put("sign", sign);
        extra.put("package_name", packageName);
        extra.put("download_url", downloadUrl);
        return extra;
    }
}
