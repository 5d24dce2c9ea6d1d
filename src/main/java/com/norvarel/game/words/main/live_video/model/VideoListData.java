package com.norvarel.game.words.main.live_video.model;

import java.util.List;

/**
 * One page of the short-video feed.
 */
public class VideoListData {
    public List<LiveVideoModel> items;
}
