package com.norvarel.game.words.stats;

import com.norvarel.game.common.stats.GameStatsCache;

import java.util.HashMap;
import java.util.Map;

/**
 * Stats of the personal page (Game/personal_info).
 */
public class StatsReporter {

    private static final String PAGE = "Game/personal_info";

    public static void reportDownloadComplete(String taskId, String packageName, String sign, String linkUrl) {
        GameStatsCache.report(PAGE, "download_complete", "game", game(taskId, packageName, sign, linkUrl));
    }

    public static void reportInstall(String taskId, String packageName, String sign, String linkUrl) {
        GameStatsCache.report(PAGE, "install", "game", game(taskId, packageName, sign, linkUrl));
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
