/*
 * Shows one category's game feed in a two-column staggered RecyclerView. The category comes from
 * setCategory or from saved state, and loadFeeds fetches it through HomeApi. A successful response
 * fills the adapter; for the category matching a fixed name it is also posted to EventBus for the
 * tab red-point check. While draw tracking is on, each draw plays the first fully visible card of
 * each column, pauses the rest and, at most every 100ms, reports newly visible items once each.
 * Clicks open a coin flow, an ad or a game.
 */
package com.norvarel.game.words.home.feed;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.norvarel.framework.core.utils.ActivityStateUtils;
import com.norvarel.framework.core.utils.ScreenUtil;
import com.norvarel.game.common.stats.GameStatsCache;
import com.norvarel.game.words.report.ReportUtil;
import com.norvarel.game.words.home.HomeApi;
import com.norvarel.game.words.home.model.CategoryItemModel;
import com.norvarel.game.words.home.model.GameItemModel;
import com.norvarel.game.words.home.model.HomeFeedsModel;
import com.norvarel.game.words.main.personal.SpaceItemDecoration;
import com.norvarel.game.words.request.ApiCallback;
import com.norvarel.game.words.request.ApiResponse;
import com.norvarel.game.words.request.GameApiException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class FeedContentFragment extends Fragment {

    /**
     * This field is static, so every instance shares it: the load-to-show duration is reported
     * only for the first feed shown in the process.
     */
    private static boolean firstDataShown = false; // 是否已展示过首页内容
    private StaggeredGridLayoutManager layoutManager;
    private FeedAdapter adapter;
    private RecyclerView recyclerView;
    private CategoryItemModel category;
    private int screenWidth, screenHeight;
    private boolean drawTrackingActive = false;

    private String source = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        recyclerView = new RecyclerView(getActivity());
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // Two vertical columns; GAP_HANDLING_NONE keeps the manager from moving items between
        // spans to close gaps.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new SpaceItemDecoration(ScreenUtil.dpToPx(13.0f) / 2, 0, false, SpaceItemDecoration.LayoutManager.STAGGERED_GRID));
        recyclerView.setPadding(ScreenUtil.dpToPx(9.5f),
                ScreenUtil.dpToPx(8.5f),
                ScreenUtil.dpToPx(9.5f),
                ScreenUtil.dpToPx(48f));
        recyclerView.setItemAnimator(null);
        recyclerView.setBackgroundColor(Color.WHITE);
        adapter = new FeedAdapter(getActivity()) {
            @Override
            public void onItemClick(GameItemModel item, int position) {
                FeedContentFragment.this.onItemClick(item, position);

                // Clicks on feed-coin items are not reported.
                if (item.feedCoin == null) {
                    if (!TextUtils.isEmpty(item.adId)) {
                        ReportUtil.reportClick("", category.categoryId, category.name, "" + position, item.getAppId());
                    } else {
                        ReportUtil.reportClick("", category.categoryId, category.name, "" + position, item.getAppId());
                    }
                }
            }
        };
        recyclerView.setAdapter(adapter);

        // setCategory may run before the view exists and then only stores the category, so loading
        // starts here.
        if (category != null) {
            loadFeeds();
        }
        return recyclerView;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the category saved in onSaveInstanceState and loads its feed again.
            category = savedInstanceState.getParcelable("itemModel");
            if (category != null) {
                loadFeeds();
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putParcelable("itemModel", category);
        }
    }

    public void setCategory(CategoryItemModel category) {
        this.category = category;
        // loadFeeds needs the adapter and the RecyclerView, so without a view this only stores the
        // category.
        if (recyclerView != null) {
            loadFeeds();
        }
    }

    public void setPageVisible(boolean visible) {
    }

    private void loadFeeds() {
        // A missing category or category id falls back to a fixed literal tag.
        String tag = category != null && category.categoryId != null ? category.categoryId : "";
        HomeApi.getFeeds(getActivity(), tag, new ApiCallback<ApiResponse<HomeFeedsModel>>() {
            @Override
            public void onSuccess(ApiResponse<HomeFeedsModel> response) {
                // A response that arrives after the activity is no longer active is dropped, since
                // showFeeds touches views.
                if (ActivityStateUtils.isActive(getActivity())) {
                    if (response == null) {
                        showFeeds(null);
                    } else {
                        showFeeds(response.data);

                        // 将信息流数据post给eventbus，供分类标签判断是否显示红点
                        if ("".equals(category.name)) {
                            if (response.data == null) {
                                // EventBus cannot post null: no answer, no red-point check
                            } else {
                                EventBus.getDefault().post(response.data);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(GameApiException exception) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void showFeeds(HomeFeedsModel response) {
        // An empty or missing list returns before setItems, so earlier items stay visible.
        if (null == response || response.gameList == null || response.gameList.length <= 0) {
            return;
        }

        adapter.setItems(Arrays.asList(response.gameList));
        adapter.notifyDataSetChanged();

        if (!firstDataShown) {
            // Posting defers the timing to a later main-thread message, after the queued layout.
            // With no recorded data_load the start is 0, so the whole elapsedRealtime is reported.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    long dataShowTime = SystemClock.elapsedRealtime();
                    Long dataLoadTime = GameStatsCache.getTimes().get("data_load");
                    long startTime = dataLoadTime == null ? 0 : dataLoadTime;
                    GameStatsCache.getTimes().put("data_show", dataShowTime);
                    GameStatsCache.reportDuration("Game/MainActivity", "home_page", "index", dataShowTime - startTime);
                }
            });

            firstDataShown = true;
        }
    }

    private void refreshCardVisibility() {
        if (null != recyclerView) {
            // Each column's first completely visible card plays and every other attached
            // GameCardView is paused, so at most two cards play at once.
            int[] visibleItemIndexes = new int[2];
            layoutManager.findFirstCompletelyVisibleItemPositions(visibleItemIndexes);
            View firstSpan = layoutManager.findViewByPosition(visibleItemIndexes[0]);
            View secondSpan = layoutManager.findViewByPosition(visibleItemIndexes[1]);
            if (null != firstSpan && firstSpan instanceof GameCardView) {
                ((GameCardView) firstSpan).play();
            }

            if (null != secondSpan && secondSpan instanceof GameCardView) {
                ((GameCardView) secondSpan).play();
            }

            int childCount = layoutManager.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = layoutManager.getChildAt(i);
                if (null != view && view != firstSpan && view != secondSpan
                        && view instanceof GameCardView) {
                    ((GameCardView) view).pause();
                }
            }
        }
    }

    ViewTreeObserver.OnDrawListener drawListener = new ViewTreeObserver.OnDrawListener() {
        // The listener runs on every draw while registered. lastReportTime starts at 0, so the
        // first active draw reports at once and later draws wait at least 100ms between reports.
        private long lastReportTime = 0L;
        @Override
        public void onDraw() {
            if (drawTrackingActive) {
                refreshCardVisibility();

                if (SystemClock.elapsedRealtime() - lastReportTime >= 100) {
                    reportVisibleItems();
                    lastReportTime = SystemClock.elapsedRealtime();
                }
            }
        }
    };

    /**
     * Holds the app ids this fragment instance has already reported; each is reported once for as
     * long as this fragment object lives.
     */
    private final Set<String> reportedGameIds = new HashSet<>();

    private void reportVisibleItems() {
        // 两列瀑布流：取两列中最小的首个可见位置和最大的末个可见位置
        int[] firstVisibleItemPos = new int[2];
        layoutManager.findFirstVisibleItemPositions(firstVisibleItemPos);
        int[] lastVisibleItemPos = new int[2];
        layoutManager.findLastVisibleItemPositions(lastVisibleItemPos);

        // Example: first positions [3, -1] give a minimum of -1, so first becomes 3; last
        // positions [5, 6] give 6, and items 3 through 6 are checked.
        int first = Math.min(firstVisibleItemPos[0], firstVisibleItemPos[1]);
        if (first < 0) first = Math.max(firstVisibleItemPos[0], firstVisibleItemPos[1]); // 某列无可见条目时为-1
        int last = Math.max(lastVisibleItemPos[0], lastVisibleItemPos[1]);

        if (first >= 0 && last >= 0) {
            for (int i = first; i <= last; i++) {
                GameItemModel item = adapter.getItem(i);
                if (null != item && !TextUtils.isEmpty(item.appId) && !reportedGameIds.contains(item.appId)) {
                    reportedGameIds.add(item.appId);
                    // Items with an adId are reported with a fixed literal source; all others use
                    // the source field.
                    if (!TextUtils.isEmpty(item.adId)) {
                        ReportUtil.reportShow("", category.categoryId + "", category.name + "", i + "", item.appId);
                    } else {
                        ReportUtil.reportShow(source, category.categoryId + "", category.name + "", i + "", item.appId);
                    }
                }
            }
        }
    }

    public void startDrawTracking() {
        drawTrackingActive = true;
        // Removing first leaves a single registration when start is called repeatedly. This
        // requires onCreateView to have run, because it uses recyclerView.
        recyclerView.getViewTreeObserver().removeOnDrawListener(drawListener);
        recyclerView.getViewTreeObserver().addOnDrawListener(drawListener);
    }

    public void stopDrawTracking() {
        drawTrackingActive = false;

        // Once the listener is gone, cards get no more play calls, so each attached card is paused
        // here.
        recyclerView.getViewTreeObserver().removeOnDrawListener(drawListener);

        int childCount = layoutManager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View itemView = layoutManager.getChildAt(i);
            if (null != itemView && itemView instanceof GameCardView) {
                ((GameCardView) itemView).pause();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops every GameCardView still attached when the view is torn down.
        int childCount = layoutManager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View itemView = layoutManager.getChildAt(i);
            if (null != itemView && itemView instanceof GameCardView) {
                ((GameCardView) itemView).stop();
            }
        }
    }

    public void onItemClick(final GameItemModel item, final int position) {
        if (item.feedCoin != null) {
            FeedNavigator.openFeedCoin(getActivity(), item.feedCoin, new Runnable() {
                @Override
                public void run() {
                    if (ActivityStateUtils.isActive(getActivity())) {
                        // The index is looked up when the callback runs, because items may have
                        // moved since the click.
                        adapter.removeItem(adapter.indexOf(item));
                    }
                }
            });
        } else if (!TextUtils.isEmpty(item.adId)) {
            FeedNavigator.openAd(getActivity(), category.categoryId, source, item.adId, item);
        } else {
            // 2秒后移除被点击的条目
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // indexOf is evaluated after the delay, so earlier removals in the meantime do
                    // not shift the wrong item out.
                    adapter.removeItem(adapter.indexOf(item));
                }
            }, 2000);
            FeedNavigator.openGame(getActivity(), source, item);
        }
    }
}
