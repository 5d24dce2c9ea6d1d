package com.norvarel.qukan.ui.recycler;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A RecyclerView with an empty state, a pager that is asked for the next page when the list is
 * scrolled to its end or pulled up there (an upward drag while it cannot scroll down, also when it
 * fits), and an end line once the pager has no more.
 */
public class AdvancedRecyclerView extends FrameLayout {

    /** Loads the next page into the adapter's data and says whether more may follow. */
    public interface Pager {
        void loadNextPage(RecyclerView.Adapter<?> adapter, PageCallback callback);
    }

    public interface PageCallback {
        void onPageLoaded(boolean hasMore);
    }

    private final RecyclerView recyclerView;
    private final TextView emptyView;
    private final TextView endView;
    private Pager pager;
    private boolean loading;
    private boolean hasMore = true;
    private boolean endVisible;
    private boolean refreshEnable = true;
    private float downY;

    public AdvancedRecyclerView(Context context) {
        this(context, null);
    }

    public AdvancedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        emptyView = new TextView(context);
        emptyView.setText("暂无作品");
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(GONE);
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        endView = new TextView(context);
        endView.setText("没有更多了");
        endView.setGravity(Gravity.CENTER);
        endView.setVisibility(GONE);
        addView(endView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (dy > 0 && !rv.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !recyclerView.canScrollVertically(1)
                && downY - event.getY() > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            loadMore();
        }
        return super.dispatchTouchEvent(event);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
    }

    /** Whether a pull at the top may reload (this view has no pull-down of its own). */
    public void setRefreshEnable(boolean enable) {
        refreshEnable = enable;
    }

    /** Whether the end line shows once there is no more. */
    public void setEndVisible(boolean visible) {
        endVisible = visible;
    }

    public void setPager(Pager pager) {
        this.pager = pager;
    }

    /** Asks the pager for the next page, unless one is loading or there is no more. */
    public void loadMore() {
        if (pager == null || loading || !hasMore || recyclerView.getAdapter() == null) {
            return;
        }
        loading = true;
        pager.loadNextPage(recyclerView.getAdapter(), new PageCallback() {
            @Override
            public void onPageLoaded(boolean more) {
                hasMore = more;
                recyclerView.getAdapter().notifyDataSetChanged();
                endView.setVisibility(!more && endVisible ? VISIBLE : GONE);
                loadComplete();
            }
        });
    }

    public void showEmpty() {
        emptyView.setVisibility(VISIBLE);
        recyclerView.setVisibility(GONE);
    }

    public void showContent() {
        emptyView.setVisibility(GONE);
        recyclerView.setVisibility(VISIBLE);
    }

    public void loadComplete() {
        loading = false;
    }
}
