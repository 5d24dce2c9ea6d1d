/*
 * Callbacks for a video player's life: setup, prepare, first frame, start, pause, stop, release,
 * host pause and resume, buffering and loading, size, completion, replay, errors, full screen,
 * layout, and clarity and report data as JSON. Because every body is empty, a method can be added
 * here without touching existing listeners.
 */
package com.norvarel.open.qbase.videoplayer.core;

import android.net.Uri;

import org.json.JSONObject;

/**
 * Events of a QkVideoView. Every method has an empty default, so a listener overrides only what
 * it needs.
 */
public interface MediaPlayerListener {
    default void onBeforeInitPlayer() {
    }

    default void startPrepare(Uri uri) {
    }

    default void onPrepared() {
    }

    default void onFirstFrameStart() {
    }

    default void onMediaStart() {
    }

    default void onMediaPause() {
    }

    default void onMediaStop() {
    }

    default void onMediaRelease() {
    }

    /**
     * Separate from onMediaPause: overriding one does not receive the calls made to the other.
     */
    default void onMediaOnPause() {
    }

    /**
     * Likewise separate from onMediaStart; each needs its own override.
     */
    default void onMediaOnResume() {
    }

    default void onPlayStateChanged(boolean isPlaying) {
    }

    default void onPauseStateChanged(boolean isPaused) {
    }

    default void updatePlayDuration(long currentDuration, long totalDuration) {
    }

    default void onBuffering(boolean buffering) {
    }

    default void onLoadStart(int percent) {
    }

    default void onLoadEnd(int percent) {
    }

    default void onVideoSizeChanged(int width, int height) {
    }

    default void onCompletion() {
    }

    default void onReplay(boolean looper) {
    }

    default void onError(int errCode, String msg) {
    }

    default void onFullScreenChanged(boolean fullScreen) {
    }

    default void onLayoutChanged(int position, int layoutType) {
    }

    default void onClarityInfo(JSONObject clarityInfo) {
    }

    default void onReport(JSONObject report) {
    }
}
