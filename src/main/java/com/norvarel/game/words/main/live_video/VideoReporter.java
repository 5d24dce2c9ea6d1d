package com.norvarel.game.words.main.live_video;

import com.norvarel.game.common.stats.GameStatsCache;

import java.util.HashMap;
import java.util.Map;

/**
 * Stats of the short-video pages.
 */
public class VideoReporter {

    public static void reportDownloadComplete(String from, String type, String currentPage, String taskId, String sign,
                                              String packageName, String downloadUrl, String pageName) {
        GameStatsCache.report(pageName, "download_complete", type, game(from, currentPage, taskId, sign, packageName, downloadUrl));
    }

    public static void reportInstall(String from, String type, String currentPage, String taskId, String sign,
                                     String packageName, String downloadUrl, String pageName) {
        GameStatsCache.report(pageName, "install", type, game(from, currentPage, taskId, sign, packageName, downloadUrl));
    }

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
