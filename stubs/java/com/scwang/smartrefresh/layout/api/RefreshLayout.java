package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout's RefreshLayout (not served by Maven Central).
 */
public interface RefreshLayout {

  RefreshLayout finishRefresh();

  RefreshLayout finishLoadMore();

  RefreshLayout setEnableLoadMore(boolean enabled);
}
