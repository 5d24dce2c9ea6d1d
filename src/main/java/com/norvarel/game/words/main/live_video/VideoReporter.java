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
        extra.put("from", activity.getClass().getSimpleName());
        GameStatsCache.report(PAGE, "view_page", "show", extra);
    }
}
