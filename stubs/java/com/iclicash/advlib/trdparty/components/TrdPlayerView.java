package com.iclicash.advlib.trdparty.components;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the iclicash ad SDK's third-party player slot: the app supplies a view that plays
 * the ad video on the SDK's commands and reports back through the event listener.
 */
public abstract class TrdPlayerView extends FrameLayout {

    public interface TrdPlayerViewEventListener {
        void onErrorPlayback(TrdPlayerView view, String error, Bundle extra);

        void onMediaRenderingStart(TrdPlayerView view, Bundle extra);

        void onMediaRenderingStop(TrdPlayerView view, Bundle extra);

        void onCompletePlayback(TrdPlayerView view, Bundle extra);

        void onStartsPlayback(TrdPlayerView view, Bundle extra);

        void onStopPlayback(TrdPlayerView view, Bundle extra);
    }

    public TrdPlayerView(Context context) {
        super(context);
        init(context);
    }

    public TrdPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TrdPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    protected abstract void init(Context context);

    public abstract void startPlayback();

    public abstract void stopPlayback();

    public abstract void setVolume(int volume);

    public abstract void seekTo(long pos);

    public abstract void recycle();

    public abstract void setVideoPath(String videoPath);

    public abstract void setTrdPlayerViewEventListener(TrdPlayerViewEventListener listener);

    public abstract void pause();

    public abstract void resume();

    public abstract boolean isPlaying();

    public abstract long getDuration();

    public abstract long getCurrentPosition();

    public abstract boolean toggleProgressController(boolean show);

    public abstract Object evaluateCommand(String cmd, Object... args);
}
