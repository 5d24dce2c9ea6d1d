package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for SmartRefreshLayout (not served by Maven Central): a frame around one list that
 * asks for more when its RecyclerView is scrolled to the end or pulled up there (an upward drag
 * while the list cannot scroll down, also when it fits), and refreshes on autoRefresh(); it draws
 * no header or footer.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

  private OnRefreshListener refreshListener;
  private OnLoadMoreListener loadMoreListener;
  private boolean enableLoadMore = true;
  private boolean refreshing;
  private boolean loading;
  private float downY;

  public SmartRefreshLayout(Context context) {
    super(context);
  }

  public SmartRefreshLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void onViewAdded(View child) {
    super.onViewAdded(child);
    if (child instanceof RecyclerView) {
      ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
          if (dy > 0 && !recyclerView.canScrollVertically(1)) {
            autoLoadMore();
          }
        }
      });
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
      downY = event.getY();
    } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !getChildAt(0).canScrollVertically(1)
        && downY - event.getY() > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
      autoLoadMore();
    }
    return super.dispatchTouchEvent(event);
  }

  public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
    refreshListener = listener;
    return this;
  }

  public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
    loadMoreListener = listener;
    return this;
  }

  /**
   * What a pull-down does: refresh, unless one is running.
   */
  public boolean autoRefresh() {
    if (refreshing || refreshListener == null) {
      return false;
    }
    refreshing = true;
    refreshListener.onRefresh(this);
    return true;
  }

  /**
   * What a pull-up at the end does: load more, unless one is running or it is off.
   */
  public boolean autoLoadMore() {
    if (loading || !enableLoadMore || loadMoreListener == null) {
      return false;
    }
    loading = true;
    loadMoreListener.onLoadMore(this);
    return true;
  }

  @Override
  public RefreshLayout finishRefresh() {
    refreshing = false;
    return this;
  }

  @Override
  public RefreshLayout finishLoadMore() {
    loading = false;
    return this;
  }

  @Override
  public RefreshLayout setEnableLoadMore(boolean enabled) {
    enableLoadMore = enabled;
    return this;
  }
}
