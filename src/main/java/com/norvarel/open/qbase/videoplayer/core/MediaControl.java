package com.norvarel.open.qbase.videoplayer.core;

/**
 * What a controller may ask of the player it is attached to.
 */
public interface MediaControl {
    long getDuration();

    void stop();

    void setMediaIntercept(MediaIntercept intercept);
}
