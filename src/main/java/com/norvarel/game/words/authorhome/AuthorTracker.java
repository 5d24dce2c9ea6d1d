/*
 * Reports author page events to GameStatsCache under one page path. Each report carries a map of
 * the video, author and game ids, built fresh per call. Page show and leave share the view_page
 * event, and leave adds the stay time. Video actions pass the caller's action name, and the follow
 * button adds the follow state.
 */
package com.norvarel.game.words.authorhome;

import com.norvarel.game.common.stats.GameStatsCache;

import java.util.HashMap;
import java.util.Map;

/**
 * The author page's statistics.
 */
public class AuthorTracker {

    private static final String PAGE = "Game/shortvideo/author_page";

    /**
     * A new map is built on each call, so the extra keys one report adds never appear in another
     * report.
     */
    private static Map<String, Object> ids(String videoId, String authorId, String gameId) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("video_id", videoId);
        extra.put("author_id", authorId);
        extra.put("game_id", gameId);
        return extra;
    }

    public static void reportPageShow(String videoId, String authorId, String gameId) {
        GameStatsCache.report(PAGE, "view_page", "show", ids(videoId, authorId, gameId));
    }

    public static void reportStayTime(long ms, String videoId, String authorId, String gameId) {
        Map<String, Object> extra = ids(videoId, authorId, gameId);
        // The stay time is in milliseconds, as the caller measured it.
        extra.put("use_time", ms);
        GameStatsCache.report(PAGE, "view_page", "leave", extra);
    }

    public static void reportVideoAction(String action, String videoId, String authorId, String gameId) {
        GameStatsCache.report(PAGE, "video", action, ids(videoId, authorId, gameId));
    }

    public static void reportAttentionClick(String videoId, String authorId, String gameId, boolean followed) {
        Map<String, Object> extra = ids(videoId, authorId, gameId);
        // Records the follow state the caller passes with the click.
        extra.put("followed", followed);
        GameStatsCache.report(PAGE, "attention", "click", extra);
    }
}
