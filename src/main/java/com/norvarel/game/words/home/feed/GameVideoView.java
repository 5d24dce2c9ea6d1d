/*
 * QkVideoView that never handles touch input itself.
 */
package com.norvarel.game.words.home.feed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.norvarel.open.qbase.videoplayer.QkVideoView;

public class GameVideoView extends QkVideoView {

    public GameVideoView(@NonNull Context context) {
        super(context);
    }

    public GameVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GameVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returning false reports every touch as unhandled, so neither this view nor its children
     * consume it and the parent gets the event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }
}
