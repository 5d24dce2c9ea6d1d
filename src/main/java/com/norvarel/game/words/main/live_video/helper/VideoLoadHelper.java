/*
 * Keeps a page counter and drives three loads through LiveVideoApi.requestVideoList. load() asks
 * for page 1. The refresh layout's pull-down and pull-up both ask for the page after the counter:
 * one passes the result on as refreshed videos, the other as videos to append. The counter changes
 * only inside onSuccess. Results and errors go to the LoadCallback, and the layout's header or
 * footer spinner is stopped whether the request succeeds or fails.
 */
package com.norvarel.game.words.main.live_video.helper;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.norvarel.game.words.main.live_video.api.LiveVideoApi;
import com.norvarel.game.words.main.live_video.listener.LoadCallback;
import com.norvarel.game.words.main.live_video.model.VideoListData;
import com.norvarel.game.words.request.ApiCallback;
import com.norvarel.game.words.request.ApiResponse;
import com.norvarel.game.words.request.GameApiException;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Loads the feed from the server page by page: load() fetches the first page, a pull-down fetches
 * the next page as fresh videos, a pull-up fetches the next page to append. A failed page is asked
 * for again next time.
 */
public class VideoLoadHelper {

    private final Activity activity;
    private final SmartRefreshLayout refreshLayout;
    private final RecyclerView recyclerView;
    private final LoadCallback<VideoListData> callback;
    /** The last page answered; 0 before the first load. */
    private int page;

    public VideoLoadHelper(Activity activity, SmartRefreshLayout refreshLayout, RecyclerView recyclerView,
                           LoadCallback<VideoListData> callback) {
        this.activity = activity;
        this.refreshLayout = refreshLayout;
        this.recyclerView = recyclerView;
        this.callback = callback;
        // The gestures are wired at construction, so they work even before load() answers. While
        // page is still 0, either pull asks for page 1.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                refresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                loadMore();
            }
        });
    }

    /** The first page, with the loading state shown while it comes. */
    public void load() {
        // While the callback reports a load in progress, a second load() is dropped, not queued.
        if (callback.isLoading()) {
            return;
        }
        callback.showLoading();
        LiveVideoApi.requestVideoList(activity, 1, new ApiCallback<ApiResponse<VideoListData>>() {
            @Override
            public void onSuccess(ApiResponse<VideoListData> response) {
                callback.hideLoading();
                // The counter is set back to 1 rather than incremented. If page 5 was answered
                // before, the next pull after a reload asks for page 2.
                page = 1;
                // The list scrolls back to the top so the new first page starts at its first card.
                recyclerView.scrollToPosition(0);
                callback.onRefreshResult(response.data);
            }

            @Override
            public void onFailure(GameApiException e) {
                callback.hideLoading();
                callback.onError(new Exception(e.message));
            }
        });
    }

    private void refresh() {
        // After load() has answered page 1, a pull-down asks for page 2.
        LiveVideoApi.requestVideoList(activity, page + 1, new ApiCallback<ApiResponse<VideoListData>>() {
            @Override
            public void onSuccess(ApiResponse<VideoListData> response) {
                // If the request fails, this step is never reached and page stays the same, so the
                // next pull asks for the same page number.
                page++;
                refreshLayout.finishRefresh();
                callback.onRefreshedResult(response.data);
                callback.onRefreshFinished();
            }

            @Override
            public void onFailure(GameApiException e) {
                // The refresh is finished in both outcomes so the header's spinner always stops.
                refreshLayout.finishRefresh();
                callback.onRefreshError(new Exception(e.message));
                callback.onRefreshFinished();
            }
        });
    }

    private void loadMore() {
        // This shares the counter with refresh, so the two gestures take pages in turn. After page
        // 3 is answered, either gesture asks for page 4.
        LiveVideoApi.requestVideoList(activity, page + 1, new ApiCallback<ApiResponse<VideoListData>>() {
            @Override
            public void onSuccess(ApiResponse<VideoListData> response) {
                page++;
                refreshLayout.finishLoadMore();
                callback.onAppendResult(response.data);
                callback.onLoadMoreFinished();
            }

            @Override
            public void onFailure(GameApiException e) {
                // The load-more is finished even on failure, so the footer can be pulled again.
                refreshLayout.finishLoadMore();
                callback.onLoadMoreError(new Exception(e.message));
                callback.onLoadMoreFinished();
            }
        });
    }
}
