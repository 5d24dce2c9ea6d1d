/*
 * Issues the author page's two GET requests through GameRequest, each keyed by author_id, and
 * hands the parsed ApiResponse to the caller's callback. requestAuthorInfo fetches the author
 * together with the first page of videos. requestAuthorVideos fetches later pages, which
 * AuthorVideoPager asks for starting at page 2.
 */
package com.norvarel.game.words.authorhome;

import android.content.Context;

import com.norvarel.framework.core.utils.NameValueUtils;
import com.norvarel.game.words.authorhome.model.AuthorInfoModel;
import com.norvarel.game.words.request.ApiCallback;
import com.norvarel.game.words.request.ApiResponse;
import com.norvarel.game.words.request.GameRequest;

/**
 * The author page's calls.
 */
public class AuthorApi {

    /** The author and the first page of their videos. */
    public static void requestAuthorInfo(Context context, String authorId, ApiCallback<ApiResponse<AuthorInfoModel>> callback) {
        // The response body is parsed as AuthorInfoModel: the author plus a VideosModel holding
        // the first page.
        GameRequest.get(context, "/author/info", NameValueUtils.init().append("author_id", authorId),
                AuthorInfoModel.class, callback);
    }

    /** Page {@code page} (from 1) of the author's videos. */
    public static void requestAuthorVideos(Context context, String authorId, int page,
                                           ApiCallback<ApiResponse<AuthorInfoModel.VideosModel>> callback) {
        // The page number is sent next to author_id, and the body is parsed as a VideosModel, that
        // is, a list plus the total.
        GameRequest.get(context, "/author/videos", NameValueUtils.init().append("author_id", authorId)
                .append("page", page), AuthorInfoModel.VideosModel.class, callback);
    }
}
