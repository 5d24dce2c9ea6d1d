package com.norvarel.game.words.main.live_video.callback;

import com.norvarel.game.words.main.live_video.model.LiveVideoModel;
import com.norvarel.open.qbase.videoplayer.core.MediaPlayerListener;

/**
 * Keeps a feed entry's play state (paused, completed, position) in step with the player while the
 * player shows that entry.
 */
public class VideoInfoCallback implements MediaPlayerListener {

    private final LiveVideoModel model;

    public VideoInfoCallback(LiveVideoModel model) {
        this.model = model;
    }

    @Override
    public void onMediaStart() {
        model.setPaused(false);
        model.setCompleted(false);
    }

    @Override
    public void onMediaPause() {
        model.setPaused(true);
    }

    @Override
    public void onCompletion() {
        model.setCompleted(true);
    }

    @Override
    public void updatePlayDuration(long currentDuration, long totalDuration) {
        model.setPosition((int) currentDuration);
    }
}
