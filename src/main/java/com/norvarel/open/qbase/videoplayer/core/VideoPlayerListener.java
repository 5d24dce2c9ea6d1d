package com.norvarel.open.qbase.videoplayer.core;

/**
 * Playback state of the feed's player, as the feed pages see it.
 */
public interface VideoPlayerListener {
    void onPause();

    void onStart();

    void onReady();

    void onBuffering();

    void onLoadingChanged(boolean isLoading);

    void onCompleted();

    void onError(int code, String message);

    void onFullscreenChanged(boolean isFullscreen);

    /** The player let go of the video. */
    default void onRelease() {
    }
}
