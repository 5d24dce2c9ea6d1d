/*
 * Drives the follow page's loading through AttentionApi.fetchAttention and reports each outcome to
 * a RefreshCallback. The constructor wires the grid's pull-down to start(), and the feed's
 * pull-down and pull-up to refreshFeed() and loadMore(). Those two take their anchor video ids
 * from the feed list's VideoItemCache adapter. start() relies on the callback's refreshing flag to
 * drop a call made while one is in flight, and page, set from the server's answers, carries the
 * next page number between loads.
 */
package com.norvarel.game.words.main.attention;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.norvarel.game.words.main.live_video.adapter.VideoItemCache;
import com.norvarel.game.words.request.ApiCallback;
import com.norvarel.game.words.request.ApiResponse;
import com.norvarel.game.words.request.GameApiException;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Loads the follow page. start() and a pull-down on the recommendation grid load the first page
 * afresh; a pull-down on the follow feed asks for videos newer than the first one shown, a pull-up
 * for the next page.
 */
public class RefreshHelper {

    private final Activity activity;
    private final SmartRefreshLayout feedLayout;
    private final SmartRefreshLayout gridLayout;
    private final RecyclerView feedList;
    /**
     * Its refreshing flag gates start(), and it receives every load result and error.
     */
    private final RefreshCallback<AttentionModel> callback;
    /** The next page of the follow feed, as the server last said. */
    private int page = 1;

    public RefreshHelper(Activity activity, SmartRefreshLayout feedLayout, SmartRefreshLayout gridLayout,
                         RecyclerView feedList, RefreshCallback<AttentionModel> callback) {
        this.activity = activity;
        this.feedLayout = feedLayout;
        this.gridLayout = gridLayout;
        this.feedList = feedList;
        this.callback = callback;
        gridLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                start();
            }
        });
        feedLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                refreshFeed();
            }
        });
        feedLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                loadMore();
            }
        });
    }

    /** Loads the first page afresh. */
    public void start() {
        // A start() made while the callback is still refreshing returns at once, so a grid
        // pull-down during the first load sends no second request. finish() clears the flag on
        // both success and failure.
        if (callback.isRefreshing()) {
            return;
        }
        callback.onRefreshStart();
        // Asks for page 1 with both video ids "0", so there is no anchor, unlike refreshFeed and
        // loadMore.
        AttentionApi.fetchAttention(activity, 1, "0", "0", new ApiCallback<ApiResponse<AttentionModel>>() {
            @Override
            public void onSuccess(ApiResponse<AttentionModel> response) {
                // finish() runs before the data is handled, so the flag is cleared and both
                // layouts stop refreshing whichever branch follows.
                finish();
                AttentionModel data = response.data;
                // && binds tighter than ||, so content counts as shown when there is at least one
                // video or at least one author. For example, no videos but three authors still
                // goes to onLoadData, while neither goes to onEmpty.
                if (hasVideos(data) || data.getAuthors() != null && !data.getAuthors().isEmpty()) {
                    if (data.getVideo() != null) {
                        // page changes only when a video section exists; otherwise it keeps its
                        // previous value.
                        page = data.getVideo().getPage();
                    }
                    callback.onContentShown();
                    callback.onLoadData(data);
                } else {
                    callback.onEmpty();
                }
            }

            @Override
            public void onFailure(GameApiException e) {
                finish();
                // Only the API exception's message is carried into the new exception.
                callback.onLoadError(new Exception(e.message));
            }
        });
    }

    private void refreshFeed() {
        // Asks for page 1 anchored on the first shown video's id, or "0" when the feed is empty.
        // Success calls refreshData and failure calls onRefreshError, and onRefreshEnd comes last
        // in both cases.
        AttentionApi.fetchAttention(activity, 1, videoIdAt(0), "0", new ApiCallback<ApiResponse<AttentionModel>>() {
            @Override
            public void onSuccess(ApiResponse<AttentionModel> response) {
                feedLayout.finishRefresh();
                callback.refreshData(response.data);
                callback.onRefreshEnd();
            }

            @Override
            public void onFailure(GameApiException e) {
                feedLayout.finishRefresh();
                callback.onRefreshError(new Exception(e.message));
                callback.onRefreshEnd();
            }
        });
    }

    private void loadMore() {
        // Asks for the stored page, anchored on the last shown video's id.
        AttentionApi.fetchAttention(activity, page, "0", videoIdAt(-1), new ApiCallback<ApiResponse<AttentionModel>>() {
            @Override
            public void onSuccess(ApiResponse<AttentionModel> response) {
                feedLayout.finishLoadMore();
                if (hasVideos(response.data)) {
                    // The page this answer carries is the one the next pull-up sends.
                    page = response.data.getVideo().getPage();
                    callback.onMoreData(response.data);
                } else {
                    // An answer without videos, including a null body, is reported as no more data
                    // rather than as an error, and page is left unchanged.
                    callback.onNoMoreData();
                }
            }

            @Override
            public void onFailure(GameApiException e) {
                feedLayout.finishLoadMore();
                callback.onMoreError(new Exception(e.message));
            }
        });
    }

    private void finish() {
        callback.onLoadEnd();
        feedLayout.finishRefresh();
        gridLayout.finishRefresh();
    }

    /**
     * False for a null body, a missing video section, a null item list or an empty one.
     */
    private static boolean hasVideos(AttentionModel data) {
        return data != null && data.getVideo() != null && data.getVideo().getItems() != null
                && !data.getVideo().getItems().isEmpty();
    }

    /** The id of the feed's video at index (-1: the last), "0" when the feed is empty. */
    private String videoIdAt(int index) {
        // The cast requires the feed list's adapter to be a VideoItemCache.
        VideoItemCache cache = (VideoItemCache) feedList.getAdapter();
        if (cache == null || !cache.hasData()) {
            return "0";
        }
        // -1 maps to size-1, so with 5 items videoIdAt(-1) reads item 4. hasData() has already
        // ensured there is at least one item.
        return cache.get(index < 0 ? cache.size() - 1 : index).getModel().getVideoId();
    }
}
