package com.qukan.media.player;

/**
 * Stand-in for the qukan media engine's play record: what was played and how far.
 */
public class QkmPlayData {
    public final String url;
    public final long position;
    public final long duration;

    public QkmPlayData(String url, long position, long duration) {
        this.url = url;
        this.position = position;
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "QkmPlayData{url=" + url + ", position=" + position + ", duration=" + duration + "}";
    }
}
