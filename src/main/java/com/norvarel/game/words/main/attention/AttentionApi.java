package com.norvarel.game.words.main.attention;

import android.content.Context;

import com.norvarel.framework.core.utils.NameValueUtils;
import com.norvarel.game.words.request.ApiCallback;
import com.norvarel.game.words.request.ApiResponse2;
import com.norvarel.game.words.request.GameRequest;

import java.util.Map;

/**
 * Follow calls.
 */
public class AttentionApi {

    /** Follows (follow true) or unfollows the author; answers author_id and has_focus. */
    public static void changeAttention(Context context, String authorId, boolean follow,
                                       ApiCallback<ApiResponse2<Map<String, Object>>> callback) {
        GameRequest.post(context, "/author/follow", NameValueUtils.init().append("author_id", authorId)
                .append("follow", follow ? 1 : 0), Map.class, callback);
    }
}
