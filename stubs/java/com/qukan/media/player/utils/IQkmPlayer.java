package com.qukan.media.player.utils;

import com.qukan.media.player.QkmPlayData;

/**
 * Stand-in for the qukan media engine's player types: aspect ratios and listeners.
 */
public interface IQkmPlayer {

    enum AspectRatio {
        AR_ASPECT_FIT_PARENT, AR_ASPECT_FILL_PARENT
    }

    interface OnErrorListener {
        void onError(int error);
    }

    interface OnRenderClickListener {
        void onRenderClick();
    }

    interface OnInfoListener {
        void onInfo(int info);

        void onPrepared();

        void onRenderStart();

        void onBufferingStart(int extra);

        void onBufferingEnd(int extra);

        void onSeekStart(int extra);

        void onSeekLoadComplete(int extra);

        void onBufferingUpdate(int extra);

        void onCompletion(boolean isForMandatory, int extra);

        void onVideoSizeChanged(int width, int height, int videoWidth, int videoHeight);

        void onReportPlayData(QkmPlayData data);

        void onReplay(boolean backGround);
    }
}
