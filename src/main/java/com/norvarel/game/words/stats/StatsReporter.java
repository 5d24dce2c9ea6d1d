/*
 * Builds an extras map for each personal-page event and sends it to GameStatsCache under one page
 * name. The private report step adds the current session id to every map. The session is a random
 * UUID made when the class loads and replaced by resetSession, so all events between two resets
 * share an id.
 */
package com.norvarel.game.words.stats;

import com.norvarel.game.common.stats.GameStatsCache;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stats of the personal page (Game/personal_info): each report carries the session that began
 * when the page was last shown.
 */
public class StatsReporter {

    private static final String PAGE = "Game/personal_info";
    private static String session = UUID.randomUUID().toString();

    /**
     * Call this when a new viewing session starts; reports sent afterwards carry the new id.
     */
    public static void resetSession() {
        session = UUID.randomUUID().toString();
    }

    public static void reportVisibleSeconds(int seconds) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("duration", seconds);
        report("page", "stay", extra);
    }

    public static void reportFunctionClick(String reportId) {
        report("function", "click", one("report_id", reportId));
    }

    public static void reportWalletClick(String what) {
        report("wallet", "click", one("item", what));
    }

    public static void reportUserClick(String what) {
        report("user", "click", one("item", what));
    }

    public static void reportTopBarClick(String what) {
        report("top_bar", "click", one("item", what));
    }

    public static void reportGameClick(String packageName, String diversionId, String appId) {
        Map<String, Object> extra = one("package_name", packageName);
        extra.put("diversion_id", diversionId);
        extra.put("app_id", appId);
        report("game", "click", extra);
    }

    public static void reportGameEvent(String reportId, String eventId, String appId) {
        Map<String, Object> extra = one("report_id", reportId);
        extra.put("app_id", appId);
        report("game", eventId, extra);
    }

    /**
     * Download-complete and install reports put the event kind first, use "game" as the action,
     * and carry the four task fields built by game().
     */
    public static void reportDownloadComplete(String taskId, String packageName, String sign, String linkUrl) {
        report("download_complete", "game", game(taskId, packageName, sign, linkUrl));
    }

    public static void reportInstall(String taskId, String packageName, String sign, String linkUrl) {
        report("install", "game", game(taskId, packageName, sign, linkUrl));
    }

    /**
     * extra must be a mutable, non-null map, since session is written into it. Every caller here
     * passes a fresh HashMap.
     */
    private static void report(String event, String action, Map<String, Object> extra) {
        extra.put("session", session);
        GameStatsCache.report(PAGE, event, action, extra);
    }

    /**
     * Starts a fresh mutable map with one entry, so callers can add more keys before reporting.
     */
    private static Map<String, Object> one(String key, Object value) {
        Map<String, Object> extra = new HashMap<>();
        extra.put(key, value);
        return extra;
    }

    private static Map<String, Object> game(String taskId, String packageName, String sign, String linkUrl) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("task_id", taskId);
        extra.put("package_name", packageName);
        extra.put("sign", sign);
        extra.put("link_url", linkUrl);
        return extra;
    }
}
