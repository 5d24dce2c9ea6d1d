package com.norvarel.game.words.main.live_video.downloader;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.norvarel.game.words.request.EventRequest;

import java.io.File;

/**
 * Where a game package is kept, whether it is there, and the download/install events sent to the
 * server.
 */
public class DownloadHelper {

    /**
     * getExternalFilesDir("q_down")/&lt;last segment of the url&gt; (the external storage root when
     * there is no app folder); null without a url.
     */
    public static String getApkPath(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return null;
        }
        String[] segments = url.split("/");
        File dir = context.getExternalFilesDir("q_down");
        if (dir == null) {
            dir = Environment.getExternalStorageDirectory();
        }
        return new File(dir, segments[segments.length - 1]).getAbsolutePath();
    }

    public static boolean isDownloaded(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    public static void reportDownloadStart(Context context, String from, String sign, boolean flag) {
        EventRequest.sendEvent(context, sign, from, "download_start", flag, null);
    }

    public static void reportDownloadComplete(Context context, String from, String sign, boolean flag) {
        EventRequest.sendEvent(context, sign, from, "download_complete", flag, null);
    }

    public static void reportInstallStart(Context context, String from, String sign, boolean flag) {
        EventRequest.sendEvent(context, sign, from, "install_start", flag, null);
    }
}
