package com.norvarel.game.words.main.live_video;

/**
 * A video card's game strip (its download panel) was tapped.
 */
public class DownLoadClickEvent {
    public final String videoId;

    public DownLoadClickEvent(String videoId) {
        this.videoId = videoId;
    }
}
