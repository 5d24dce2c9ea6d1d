/*
 * Fills itself with one child per LabelAdapter item and keeps one selected child in sync with the
 * adapter's select callbacks. It measures the children to equal widths and centres each in an
 * equal slot. setAdapter wires everything: it registers a data observer that rebuilds the children
 * on change, routes item selection to setSelectedIndex, and then applies the adapter's initial
 * selection. setIntercept freezes the selection while it is true.
 */
package com.norvarel.game.words.main.user_label.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.norvarel.framework.core.utils.ScreenUtil;
import com.norvarel.game.words.base.Selectable;
import com.norvarel.game.words.main.user_label.adapter.LabelAdapter;
import com.norvarel.game.words.main.user_label.listener.OnItemSelectListener;

/**
 * 布局内子控件均匀分配
 */

public class EqualLinerLayout extends ViewGroup {

    /**
     * -1 means nothing selected. It is not reset when populate() rebuilds the children.
     */
    private int selectedIndex = -1;
    private LabelAdapter adapter;
    private DataSetObserver observer;
    /**
     * Held in pixels. The default 12 is raw pixels until setChildGap converts a dp value.
     */
    private int childGap = 12;
    private boolean intercept = false;
    private boolean wrapChildren = false;
    private int totalWidth = 0;

    public EqualLinerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EqualLinerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setWrapChildren(boolean wrap) {
        wrapChildren = wrap;
    }

    // 设置子控件之间的间隔，单位dp
    public void setChildGap(int gap) {
        childGap = ScreenUtil.dpToPx(gap);
    }

    // 数据源
    public void setAdapter(LabelAdapter adapter) {
        if (this.adapter != null) {
            // The old observer must be removed, or the previous adapter would keep rebuilding this
            // layout.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.registerDataSetObserver(observer = new DataSetObserver() {

                @Override
                public void onChanged() {
                    // A data change rebuilds every child and asks for a new measure pass.
                    populate();
                    requestLayout();
                }

                @Override
                public void onInvalidated() {
                    populate();
                    invalidate();
                }
            });
            adapter.setOnItemSelectListener(new OnItemSelectListener<Object>() {

                @Override
                public void onItemSelect(int position, Object data) {
                    setSelectedIndex(position);
                }
            });
            // populate() must run before setSelectedIndex, because that method bounds-checks
            // against the current child count and would ignore any index while there are no
            // children.
            populate();
            setSelectedIndex(adapter.getSelectedIndex());
        }
        requestLayout();
    }

    public void populate() {
        if (adapter != null) {
            // Every child is discarded and recreated with a null convertView, so no view is reused
            // between rebuilds.
            removeAllViews();
            int childCount = adapter.getCount();
            for (int i = 0; i < childCount; i++) {
                addView(adapter.getView(i, null, this));
            }
        }
    }

    // 选中index对应的子控件，其他的取消选中
    public void setSelectedIndex(int index) {
        if (!intercept) {
            int len = getChildCount();
            // Indices outside 0..childCount-1 are ignored, as are repeats of the current index.
            if (index >= 0 && index < len) { // 落在边界内，更新
                if (selectedIndex != index) { // 不是同一个index时才更新
                    // When selectedIndex is -1, getChildAt returns null, so the instanceof check
                    // skips the deselect step.
                    View old = getChildAt(selectedIndex);
                    if (old instanceof Selectable) {
                        ((Selectable) old).setSelectState(false);
                    }
                    View nowView = getChildAt(index);
                    if (nowView instanceof Selectable) {
                        ((Selectable) nowView).setSelectState(true);
                    }
                    selectedIndex = index;
                }
            }
        }
    }

    // 是否拦截选中
    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    public int getSelectIndex() {
        return selectedIndex;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        totalWidth = 0;
        if (childCount > 0) {
            // 子View均分宽度
            int width = (MeasureSpec.getSize(widthMeasureSpec) - childGap * (childCount - 1)) / childCount;
            // With wrapChildren set, a child may be narrower than its share (AT_MOST). Otherwise
            // it is forced to exactly that width.
            int widthSpec = MeasureSpec.makeMeasureSpec(width, wrapChildren ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY);
            // The parent's height is passed only as a hint under UNSPECIFIED. This layout's own
            // height becomes the tallest visible child, resolved against the parent spec.
            int heightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.UNSPECIFIED);
            int maxHeight = 0;
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child != null && child.getVisibility() != GONE) {
                    child.measure(widthSpec, heightSpec);
                    maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
                    totalWidth += child.getMeasuredWidth();
                }
            }
            setMeasuredDimension(resolveSize(MeasureSpec.getSize(widthMeasureSpec), widthMeasureSpec), resolveSize(maxHeight, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int childCount = getChildCount();
        if (childCount == 0) return;
        // The slots split the full width with no gap. With width 300 and three children, the
        // centres are at 50, 150 and 250, so a 92px child in the first slot spans 4 to 96.
        int slotWidth = width / childCount;
        for (int x = 0; x < childCount; x++) {
            View child = getChildAt(x);
            if (child != null) {
                int cx = slotWidth * x + slotWidth / 2;
                // Every child is top-aligned at 0 and keeps its measured height.
                child.layout(cx - child.getMeasuredWidth() / 2, 0, cx + child.getMeasuredWidth() / 2, child.getMeasuredHeight());
            }
        }
    }

}
