package com.norvarel.game.words.authorhome;

/**
 * A video's like state changed: posted after the server took a like, heard by every feed showing
 * the video.
 */
public class LikeEvent {
    public final String videoId;
    public final boolean liked;
    public final int likeCount;

    public LikeEvent(String videoId, boolean liked, int likeCount) {
        this.videoId = videoId;
        this.liked = liked;
        this.likeCount = likeCount;
    }
}
