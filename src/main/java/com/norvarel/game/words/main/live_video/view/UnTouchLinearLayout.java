/*
 * Layout that swallows every touch: no event reaches its children, and each ACTION_DOWN calls the
 * optional unTouchClickListener with this layout as the view.
 */
package com.norvarel.game.words.main.live_video.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.norvarel.framework.core.utils.ScreenUtil;

/**
 * 禁止所有孩子响应点击事件
 */
public class UnTouchLinearLayout extends LinearLayout {
    private View.OnClickListener unTouchClickListener;
    private float downX = 0, downY = 0;
    private int touchSlop = 40;

    public UnTouchLinearLayout(Context context) {
        super(context);
        initTouchSlop(context);

    }

    public UnTouchLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop(context);

    }

    public UnTouchLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchSlop(context);

    }

    public void setUnTouchClickListener(View.OnClickListener unTouchClickListener) {
        this.unTouchClickListener = unTouchClickListener;
    }

    private void initTouchSlop(Context context) {
        touchSlop = ScreenUtil.dpToPx(context, 10.0F);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (unTouchClickListener != null){
                unTouchClickListener.onClick(this);
            }
        }
        // Returning false on ACTION_DOWN tells the parent this view did not take the gesture, so
        // the later events of that gesture are not sent here and the listener fires once per
        // touch-down.
        return false;
    }
}
