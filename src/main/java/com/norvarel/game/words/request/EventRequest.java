package com.norvarel.game.words.request;

import android.content.Context;

import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.framework.core.utils.NameValueUtils;
import com.norvarel.game.words.request.model.DownloaderEntity;

/**
 * The download list and the game events (download, install) sent to the server.
 */
public class EventRequest {

    /**
     * One page (from 1) of the download manager's list of a tab type: 1 downloading, 2 completed,
     * 3 free of download.
     */
    public static void requestDownloadList(Context context, String source, int page, int type,
                                           ApiCallback<ApiResponse<DownloaderEntity>> callback) {
        GameRequest.get(context, "/download/list", NameValueUtils.init().append("source", source)
                .append("page", String.valueOf(page)).append("type", String.valueOf(type)), DownloaderEntity.class, callback);
    }

    /**
     * A game's event (e.g. "installed") for the task sign from where it was started; extra goes as JSON.
     */
    public static void sendEvent(Context context, String sign, String from, String event, boolean flag, Object extra) {
        NameValueUtils params = NameValueUtils.init().append("task_sign", sign).append("from", from)
                .append("event", event).append("flag", flag ? "1" : "0");
        if (extra != null) {
            params.append("extra", JSONUtils.toJSON(extra));
        }
        GameRequest.post(context, "/event/send", params, Object.class, null);
    }
}
