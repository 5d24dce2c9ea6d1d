package com.norvarel.game.words.main.personal;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * A staggered grid that survives the list changing under a running layout (the known
 * IndexOutOfBoundsException of RecyclerView when the data set is replaced mid-layout).
 */
public class FixStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public FixStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
