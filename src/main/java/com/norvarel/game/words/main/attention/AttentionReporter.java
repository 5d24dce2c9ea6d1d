package com.norvarel.game.words.main.attention;

import com.norvarel.game.common.stats.GameStatsCache;

import java.util.HashMap;
import java.util.Map;

/**
 * The follow page's statistics.
 */
public class AttentionReporter {

    private static final String PAGE = "Game/shortvideo/interest";

    /** A video or author was shown or clicked. */
    public static void report(String action, String videoId, String authorId, String appId) {
        Map<String, String> extra = new HashMap<>();
        extra.put("video_id", videoId);
        extra.put("author_id", authorId);
        extra.put("app_id", appId);
        GameStatsCache.report(PAGE, "video", action, extra);
    }

    /** An author chip was tapped while followed (or not). */
    public static void report(String action, String videoId, String authorId, boolean followed) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("video_id", videoId);
        extra.put("author_id", authorId);
        extra.put("followed", followed);
        GameStatsCache.report(PAGE, "author", action, extra);
    }

    /** The recommendation page was shown. */
    public static void reportEnter(String videoId, String authorId, String appId) {
        report("show", videoId, authorId, appId);
    }

    /** How long the recommendation page was watched, in ms. */
    public static void reportDuration(long durationMs) {
        GameStatsCache.reportDuration(PAGE, "view_page", "leave", durationMs);
    }
}
