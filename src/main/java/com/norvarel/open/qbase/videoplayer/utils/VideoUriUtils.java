package com.norvarel.open.qbase.videoplayer.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class VideoUriUtils {

    /**
     * A URL with a scheme is parsed as is; a bare path is a local file. Empty gives null.
     */
    public static Uri toUri(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        return uri.getScheme() != null ? uri : Uri.fromFile(new File(url));
    }
}
