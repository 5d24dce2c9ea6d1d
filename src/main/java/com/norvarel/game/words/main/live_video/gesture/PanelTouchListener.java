/*
 * Routes a view's touches through a GestureDetector. A single tap reaches onTap only after the
 * double-tap wait has passed with no second tap. A double tap reaches onGesture instead of two
 * taps.
 */
package com.norvarel.game.words.main.live_video.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Tells a single tap (once it is sure no second tap follows) from a double tap, the like gesture.
 */
public abstract class PanelTouchListener implements View.OnTouchListener {

    private GestureDetector detector;

    public abstract void onTap(View view, MotionEvent motionEvent);

    public abstract void onGesture(View view, MotionEvent motionEvent);

    @Override
    public boolean onTouch(final View view, MotionEvent event) {
        // The detector is built on the first touch from that view's context, and its callbacks
        // report that same view.
        if (detector == null) {
            detector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true here makes onTouch claim the down event, so the rest of the
                    // gesture keeps arriving at the detector.
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    onTap(view, e);
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    onGesture(view, e);
                    return true;
                }
            });
        }
        return detector.onTouchEvent(event);
    }
}
