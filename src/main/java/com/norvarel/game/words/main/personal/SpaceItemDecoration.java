/*
 * Adds spacing around RecyclerView items in a linear, grid or staggered-grid layout, chosen by the
 * layoutType given at construction. The grid modes read the span count from the current layout
 * manager on every call and split one spacing between neighbouring columns, with optional outer
 * edges. When headerCount is non-zero, the item at adapter position 0 gets no offsets.
 */
package com.norvarel.game.words.main.personal;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int headerCount;
    private int spanCount;
    private int layoutType;
    private boolean includeEdge;

    public SpaceItemDecoration(int spacing) {
        // Defaults to a linear layout with no headers and no edge spacing.
        this(spacing, 0, false, LayoutManager.LINEAR);
    }

    public SpaceItemDecoration(int spacing, int headerCount, boolean includeEdge, int layoutType) {
        this.spacing = spacing;
        this.headerCount = headerCount;
        this.includeEdge = includeEdge;
        this.layoutType = layoutType;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        switch (layoutType) {
            case LayoutManager.LINEAR:
                applyLinearOffsets(outRect, view, parent, state);
                break;
            case LayoutManager.GRID:
                // The cast assumes the RecyclerView's layout manager matches layoutType, and the
                // span count is refreshed on every call.
                spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
                applyGridOffsets(outRect, view, parent, state);
                break;
            case LayoutManager.STAGGERED_GRID:
                spanCount = ((StaggeredGridLayoutManager) parent.getLayoutManager()).getSpanCount();
                applyGridOffsets(outRect, view, parent, state);
                break;
        }
    }

    /**
     * Every item gets spacing on its left, right and bottom, and only position 0 also gets it on
     * top, so items sit one spacing apart inside a one-spacing border.
     */
    private void applyLinearOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;
        if (parent.getChildLayoutPosition(view) == 0) {
            outRect.top = spacing;
        } else {
            outRect.top = 0;
        }
    }

    private void applyGridOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Counts position from the first non-header item. With headerCount 1, adapter position 0
        // becomes -1 and is the only item skipped.
        int position = parent.getChildAdapterPosition(view) - headerCount;
        int spanIndex = view.getLayoutParams() instanceof GridLayoutManager.LayoutParams ? ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex() : ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        // Skip the first header item
        if (headerCount == 0 || position != -headerCount) {
            // Only span 0 is told apart from all other spans, so the math fits a two-column grid.
            int column = spanIndex == 0 ? 0 : 1;
            if (includeEdge) {
                // Worked example with spacing 39 and spanCount 2: column 0 gets left 39 and right
                // 19, and column 1 gets left 20 and right 39. That leaves 39 at both outer edges
                // and 19 + 20 = 39 between the columns.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                // Positions 0 and 1 with 2 spans form the first row and get top spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, spacing 39 and 2 spans give column 0 left 0 and right 20, and
                // column 1 left 19 and right 0. Only rows after the first get top spacing.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }


    /**
     * Holds the layout constants that select the branch in getItemOffsets, and is kept only in
     * source.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LayoutManager {
        int type() default LINEAR;

        int LINEAR = 0;
        int GRID = 1;
        int STAGGERED_GRID = 2;
    }

}
