/*
 * Lays out the tab views from a BottomTabsAdapter in equal-width columns across its width and
 * draws a divider line along its top. It keeps one selected index and tells TabSelectable children
 * when they gain or lose selection. The adapter's observer rebuilds the children on any data
 * change, and the selected index survives the rebuild. While intercept is set, selection requests
 * are ignored.
 */
package com.norvarel.game.words.main.bottom_tabs;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.norvarel.game.words.R;

public class BottomTabsView extends ViewGroup {
    private Paint dividerPaint;
    private BottomTabsAdapter adapter;
    private DataSetObserver observer;
    /**
     * -1 means no tab is selected; only setSelectedIndex changes it.
     */
    private int selectedIndex = -1;
    private boolean intercept = false;
    private boolean showDivider = true;

    public BottomTabsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomTabsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        dividerPaint = new Paint();
        setBackgroundColor(Color.parseColor("#ffffff"));
        dividerPaint.setColor(getResources().getColor(R.color.color_E7EAEC));
        dividerPaint.setAntiAlias(true);
    }

    /**
     * The observer moves from the previous adapter to this one. A data change rebuilds all tab
     * views.
     */
    public void setAdapter(BottomTabsAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.registerDataSetObserver(observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    populateViews();
                    requestLayout();
                }

                @Override
                public void onInvalidated() {
                    populateViews();
                    invalidate();
                }
            });
            // Children are created before the default index is applied, because setSelectedIndex
            // rejects any index not below the current child count.
            populateViews();
            setSelectedIndex(adapter.getDefaultSelectedIndex());
        }
        requestLayout();
    }

    public void populateViews() {
        if (adapter != null) {
            // Children are recreated from scratch, with no convertView reuse. The stored
            // selectedIndex is kept, and the new child at it is told it is selected.
            removeAllViews();
            int cnt = adapter.getCount();
            for (int i = 0; i < cnt; i++) {
                addView(adapter.getView(i, null, BottomTabsView.this));
            }
            // getChildAt returns null for an index out of range, such as -1 or an index past a
            // shrunken tab count, and then no child is told anything.
            View selectedChild = getChildAt(selectedIndex);
            if (selectedChild instanceof TabSelectable) {
                ((TabSelectable) selectedChild).onSelectionChanged(true);
            }
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        if (!intercept) {
            int childCount = getChildCount();
            // Out-of-range and unchanged indexes are ignored. Moving from 0 to 2 with four tabs
            // tells child 0 false and child 2 true, then stores 2. From the start value -1, the
            // old child is null and only the new one is told.
            if (selectedIndex >= 0 && selectedIndex < childCount && this.selectedIndex != selectedIndex) {
                View oldSelectedChild = getChildAt(this.selectedIndex);
                if (oldSelectedChild instanceof TabSelectable) {
                    ((TabSelectable) oldSelectedChild).onSelectionChanged(false);
                }
                View newSelectedChild = getChildAt(selectedIndex);
                if (newSelectedChild instanceof TabSelectable) {
                    ((TabSelectable) newSelectedChild).onSelectionChanged(true);
                }
                this.selectedIndex = selectedIndex;
            }
        }
    }

    public void setShowDivider(boolean show) {
        showDivider = show;
        invalidate();
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    public int getSelectIndex() {
        return selectedIndex;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Divides by at least one, so an empty bar does not divide by zero. For example, width
        // 1082 with 5 tabs gives 216 px each, leaving 2 px unused at the right.
        int childCount = getChildCount() == 0 ? 1 : getChildCount();
        int w = MeasureSpec.getSize(widthMeasureSpec) / childCount;
        int h = MeasureSpec.getSize(heightMeasureSpec);
        measureChildren(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        int childCount = getChildCount();
        if (childCount == 0) return;

        int childWidth = w / childCount;
        int cumL = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child == null) return;
            // Re-measures any child whose measured width differs from the column width, so each
            // child is laid out exactly childWidth wide and the full height tall.
            if (childWidth != child.getMeasuredWidth()) {
                child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            }
            // Arguments are evaluated left to right, so the left edge uses the old cumL before the
            // assignment advances it by this child's width.
            child.layout(cumL, 0, cumL = cumL + child.getMeasuredWidth(), h);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the divider sits on top of them, one pixel down and across
        // the full width.
        super.dispatchDraw(canvas);
        if (showDivider) {
            canvas.drawLine(0, 1, getWidth(), 1, dividerPaint);
        } else {
            canvas.drawLine(0, 1, 0, 1, dividerPaint);
        }
    }

    /**
     * Implemented by tab views that need to know when they become selected or unselected.
     */
    public interface TabSelectable {
        void onSelectionChanged(boolean selected);
    }
}
