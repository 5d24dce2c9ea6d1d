package com.norvarel.open.qbase.videoplayer.core;

/**
 * Playback state of a feed's player, as the feed pages see it. Every method has an empty default,
 * so a page overrides only what it needs.
 */
public interface VideoPlayerListener {
    default void onPause() {
    }

    default void onStart() {
    }

    default void onReady() {
    }

    default void onBuffering() {
    }

    default void onLoadingChanged(boolean isLoading) {
    }

    default void onCompleted() {
    }

    default void onError(int code, String message) {
    }

    default void onFullscreenChanged(boolean isFullscreen) {
    }

    /** The player let go of the video. */
    default void onRelease() {
    }
}
