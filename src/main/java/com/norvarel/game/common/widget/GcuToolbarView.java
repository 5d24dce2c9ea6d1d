/*
 * Builds a title bar in code as a FrameLayout with two text children: a back label pinned to the
 * start edge and a title centered over the whole bar. One height, 48dp converted to pixels in the
 * constructor, sizes the back label and the bar's minimum height. setTitle changes only the
 * centered text, and setOnClickListener attaches its listener to the back label alone.
 */
package com.norvarel.game.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvarel.framework.core.utils.ScreenUtil;

/**
 * The pages' title bar: a back button on the left and the title in the middle.
 */
public class GcuToolbarView extends FrameLayout {

    public interface OnToolbarClickListener {
        void onClick();
    }

    private final TextView backView;
    private final TextView titleView;

    public GcuToolbarView(Context context) {
        this(context, null);
    }

    public GcuToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This one 48dp measure sets the back label's height, its side padding (a quarter, so 12dp
        // each side) and the bar's minimum height.
        int height = ScreenUtil.dpToPx(context, 48);
        backView = new TextView(context);
        backView.setText("返回");
        backView.setGravity(Gravity.CENTER);
        backView.setTextColor(Color.DKGRAY);
        backView.setPadding(height / 4, 0, height / 4, 0);
        addView(backView, new LayoutParams(LayoutParams.WRAP_CONTENT, height, Gravity.START | Gravity.CENTER_VERTICAL));
        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        // The title is centered in the FrameLayout rather than placed beside the back label, so it
        // stays in the bar's middle whatever the back label's width; a long title can overlap the
        // back label.
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setMinimumHeight(height);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * The back button's click.
     */
    public void setOnClickListener(final OnToolbarClickListener listener) {
        // This overloads View.setOnClickListener rather than overriding it. Null clears the back
        // label's handler; otherwise a tap on the back label calls the listener's no-argument
        // onClick.
        backView.setOnClickListener(listener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
            }
        });
    }
}
