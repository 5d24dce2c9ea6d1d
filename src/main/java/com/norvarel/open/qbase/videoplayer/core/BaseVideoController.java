package com.norvarel.open.qbase.videoplayer.core;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * An overlay a QkVideoView drives: it is told each step of playback and may reach the player
 * through {@link #mediaControl}. The hooks do nothing here; a controller overrides what it shows.
 */
public class BaseVideoController extends FrameLayout {

    protected MediaControl mediaControl;

    public BaseVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaControl(MediaControl mediaControl) {
        this.mediaControl = mediaControl;
    }

    /** Back to the state before any video: called when the player is reset. */
    public void reset() {
    }

    public void onPrepareStart(Uri uri) {
    }

    public void onPrepared() {
    }

    public void onBufferingStart(int percent) {
    }

    public void onBufferingEnd(int percent) {
    }

    public void onPlay() {
    }

    public void onProgress(long position, long duration) {
    }

    public void onCompletion() {
    }

    public void onPaused() {
    }

    /** The player left the screen: it should not start preparing. */
    public void onInactive() {
    }

    /** The player is on screen again. */
    public void onActive() {
    }

    public void onError(int what, String info) {
    }

    /** Where the player puts this controller; null means on the player itself. */
    public ViewGroup getControlAttachView() {
        return null;
    }
}
