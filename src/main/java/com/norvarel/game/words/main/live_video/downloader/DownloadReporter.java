package com.norvarel.game.words.main.live_video.downloader;

import android.content.Context;

import com.norvarel.framework.core.utils.NameValueUtils;
import com.norvarel.game.words.request.GameRequest;

/**
 * Tells the server that a download-list entry finished downloading, so it is listed as completed.
 */
public class DownloadReporter {

    public static void report(Context context, String source, String id, boolean complete) {
        GameRequest.post(context, "/download/report", NameValueUtils.init().append("source", source)
                .append("id", id).append("complete", complete ? "1" : "0"), Object.class, null);
    }
}
