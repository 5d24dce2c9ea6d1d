package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Stand-in for SmartRefreshLayout's OnLoadMoreListener (not served by Maven Central).
 */
public interface OnLoadMoreListener {

  void onLoadMore(RefreshLayout refreshLayout);
}
