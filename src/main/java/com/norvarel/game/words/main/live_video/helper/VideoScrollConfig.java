package com.norvarel.game.words.main.live_video.helper;

/**
 * How the feed pages: the slowest fling (in dp per second) that still moves to the next page;
 * a slower drag settles on the nearest page.
 */
public class VideoScrollConfig {
    public float minFlingVelocityDp = 300f;
}
