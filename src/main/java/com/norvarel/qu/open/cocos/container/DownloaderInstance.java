/*
 * Keeps one process-wide map from a tag string to a CommonDownloader, so a downloader started in
 * one place can be found and reused elsewhere under the same tag.
 */
package com.norvarel.qu.open.cocos.container;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存自定义下载器
 */
public class DownloaderInstance {
    private static final DownloaderInstance ourInstance = new DownloaderInstance();

    public static DownloaderInstance getInstance() {
        return ourInstance;
    }

    private Map<String, CommonDownloader> downloaderMap = new ConcurrentHashMap<>();

    private DownloaderInstance() {
    }

    public CommonDownloader getCachedDownloader(String tag) {
        return downloaderMap.get(tag);
    }

    /**
     * Returns the downloader stored under tag before, or null; ConcurrentHashMap throws
     * NullPointerException for a null tag or downloader.
     */
    public CommonDownloader setCachedDownloader(String tag, CommonDownloader downloader) {
        return downloaderMap.put(tag, downloader);
    }
}
