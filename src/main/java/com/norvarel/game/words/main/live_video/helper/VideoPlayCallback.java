/*
 * Adapts the player's MediaPlayerListener events for one feed video. Most events are passed
 * straight to the page's VideoPlayerListener. Preparing, the end of preparing and buffering also
 * reach the subclass's onLoadingChanged. The start of preparing and every position update reach
 * onVideoChanged and onProgress, with the model's desc and the url stored at construction.
 */
package com.norvarel.game.words.main.live_video.helper;

import android.net.Uri;

import com.norvarel.game.words.main.live_video.model.LiveVideoModel;
import com.norvarel.open.qbase.videoplayer.core.MediaPlayerListener;
import com.norvarel.open.qbase.videoplayer.core.VideoPlayerListener;

/**
 * Turns the player's events for one feed video into the page's VideoPlayerListener calls, plus
 * progress, loading and video-change hooks for the page.
 */
public abstract class VideoPlayCallback implements MediaPlayerListener {

    private final VideoPlayerListener listener;
    private final String url;
    private final LiveVideoModel model;

    public VideoPlayCallback(VideoPlayerListener listener, String url, LiveVideoModel model) {
        this.listener = listener;
        this.url = url;
        this.model = model;
    }

    public abstract void onProgress(long playDurationMs, String playUrl);

    public abstract void onLoadingChanged(boolean isLoading);

    public abstract void onVideoChanged(String videoTitle);

    @Override
    public void startPrepare(Uri uri) {
        // The video's desc is announced as its title before the loading state is switched on.
        onVideoChanged(model.desc);
        listener.onLoadingChanged(true);
        onLoadingChanged(true);
    }

    @Override
    public void onPrepared() {
        // Loading is cleared on both the listener and the subclass before onReady is reported.
        listener.onLoadingChanged(false);
        onLoadingChanged(false);
        listener.onReady();
    }

    @Override
    public void onMediaStart() {
        listener.onStart();
    }

    @Override
    public void onMediaPause() {
        listener.onPause();
    }

    @Override
    public void onBuffering(boolean buffering) {
        // Only the start of buffering is reported as onBuffering. Its end shows only as loading
        // turning off on both sides.
        if (buffering) {
            listener.onBuffering();
        }
        listener.onLoadingChanged(buffering);
        onLoadingChanged(buffering);
    }

    @Override
    public void updatePlayDuration(long currentDuration, long totalDuration) {
        // The total duration is dropped here: progress carries only the current position and the
        // stored url.
        onProgress(currentDuration, url);
    }

    @Override
    public void onCompletion() {
        listener.onCompleted();
    }

    @Override
    public void onError(int errCode, String msg) {
        listener.onError(errCode, msg);
    }

    @Override
    public void onMediaRelease() {
        listener.onRelease();
    }

    @Override
    public void onFullScreenChanged(boolean fullScreen) {
        listener.onFullscreenChanged(fullScreen);
    }
}
