/*
 * Record for one download that holds a tag, its DownloaderState and the callbacks to be told about
 * it. addDownloader keeps at most one callback per owner id, and removeDownloader drops callbacks
 * by that id, so each owning view is listed once.
 */
package com.norvarel.game.words.main.live_video.downloader;

import java.util.ArrayList;
import java.util.List;

public class DownloadMaper {

    private String tag = "";

    private DownloaderState state;

    private List<Downloader.DownloadCallback> downloaders = new ArrayList<>();

    public List<Downloader.DownloadCallback> getDownloaders() {
        return downloaders;
    }

    /**
     * Returns without adding when the list is null, or when a callback with the same getOwnerId is
     * already listed, so the first callback from an owner is the one kept.
     */
    public void addDownloader(Downloader.DownloadCallback callback) {
        if (downloaders == null) {
            return;
        }
        for (int i = 0; i < downloaders.size(); i++) {
            if (downloaders.get(i).getOwnerId() == callback.getOwnerId()) {
                return;
            }
        }
        if (!downloaders.contains(callback)) {
            downloaders.add(callback);
        }
    }

    /**
     * Entries whose getOwnerId equals owner are removed by index; any exception is printed instead
     * of thrown.
     */
    public void removeDownloader(long owner) {
        try {
            if (downloaders == null) {
                return;
            }
            for (int i = 0; i < downloaders.size(); i++) {
                if (downloaders.get(i).getOwnerId() == owner) {
                    downloaders.remove(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public DownloaderState getState() {
        return state;
    }

    public void setState(DownloaderState state) {
        this.state = state;
    }

    public enum DownloaderState {
        Start,
        Downloading,
        Pause,
        Fail,
        Success,
        Wait,
        PreStart,
        Unknown
    }
}
