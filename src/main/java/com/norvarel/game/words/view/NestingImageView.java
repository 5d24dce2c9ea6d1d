/*
 * An image view that, once a drawable is set, takes its full given width and derives its height
 * from the drawable's aspect ratio. With no drawable it measures like its network-loading parent.
 */
package com.norvarel.game.words.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class NestingImageView extends NetImageView {
    public NestingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (null != drawable) {
            // Uses the spec size whatever its mode, so the view fills the offered width.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Keep the drawable's aspect ratio at the given width
            int height = (int) Math.ceil((float) width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
            // For example, width 300 with a 200x100 drawable gives ceil(300*100/200) = 150; ceil
            // rounds fractional heights up.
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
