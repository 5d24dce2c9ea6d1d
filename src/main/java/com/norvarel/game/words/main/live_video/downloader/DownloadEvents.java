package com.norvarel.game.words.main.live_video.downloader;

/**
 * Download progress on the EventBus, for every view that shows the URL's download. type: 1 start,
 * 2 error (errorTip), 3 progress, 4 complete, 5 pause, 6 stop or task added.
 */
public class DownloadEvents {

    public static class ProgressEvent {
        public final String path;
        public final int code;
        public final long currentBytes;
        public final long totalBytes;
        public final int type;
        public final String url;
        public final String errorTip;

        public ProgressEvent(String path, int code, long currentBytes, long totalBytes, int type, String url) {
            this(path, code, currentBytes, totalBytes, type, url, null);
        }

        public ProgressEvent(String path, int code, long currentBytes, long totalBytes, int type, String url, String errorTip) {
            this.path = path;
            this.code = code;
            this.currentBytes = currentBytes;
            this.totalBytes = totalBytes;
            this.type = type;
            this.url = url;
            this.errorTip = errorTip;
        }
    }
}
