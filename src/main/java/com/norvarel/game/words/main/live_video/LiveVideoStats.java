package com.norvarel.game.words.main.live_video;

import com.norvarel.game.common.stats.GameStatsCache;

import java.util.HashMap;
import java.util.Map;

/**
 * Stats of the video pages: the download manager's page and tab times, the follow feed's cards.
 */
public class LiveVideoStats {

    /**
     * type 0 the download manager page, 1..3 its tabs; action 0 enter, 1 leave after ms.
     */
    public static void report(int type, int action, long ms) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("type", type);
        extra.put("duration", ms);
        GameStatsCache.report("Game/downloader", "page", String.valueOf(action), extra);
    }

    public static void report(int action, String videoId, String videoType, String status, String appId,
                              String downloadUrl, String authorId, String page) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("video_id", videoId);
        extra.put("video_type", videoType);
        extra.put("status", status);
        extra.put("app_id", appId);
        extra.put("download_url", downloadUrl);
        extra.put("author_id", authorId);
        GameStatsCache.report(page, "video", String.valueOf(action), extra);
    }
}
