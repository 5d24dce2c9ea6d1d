package com.norvarel.game.words.main.attention;

import android.content.Context;

import com.norvarel.framework.core.utils.NameValueUtils;
import com.norvarel.game.words.request.ApiCallback;
import com.norvarel.game.words.request.ApiResponse;
import com.norvarel.game.words.request.GameRequest;

import java.util.Map;

/**
 * The follow page's calls: its pages and following.
 */
public class AttentionApi {

    /**
     * A page of the follow page: the followed authors' videos, or recommended authors and their
     * videos while the user follows nobody. firstCursor (a video id, "0" for none) asks for the
     * videos newer than it; lastCursor is the last video shown.
     */
    public static void fetchAttention(Context context, int page, String firstCursor, String lastCursor,
                                      ApiCallback<ApiResponse<AttentionModel>> callback) {
        GameRequest.get(context, "/attention/list", NameValueUtils.init().append("page", page)
                .append("first_cursor", firstCursor).append("last_cursor", lastCursor), AttentionModel.class, callback);
    }

    /** Follows (follow true) or unfollows the author; answers author_id and has_focus. */
    public static void changeAttention(Context context, String authorId, boolean follow,
                                       ApiCallback<ApiResponse<Map<String, Object>>> callback) {
        GameRequest.post(context, "/author/follow", NameValueUtils.init().append("author_id", authorId)
                .append("follow", follow ? 1 : 0), Map.class, callback);
    }
}
