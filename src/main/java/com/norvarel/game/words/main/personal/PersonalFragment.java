/*
 * Hosts the personal page, a pull-to-refresh list whose headers show profile, wallet, activities
 * and functions, followed by a two-column staggered grid of game cards. onCreateView wires the
 * views and then requests the game list. Each time the page becomes visible it also requests
 * personal info and starts a draw listener that, on every draw, plays the first completely visible
 * card in each column and pauses the rest. Hiding the page removes the listener and pauses every
 * attached card. Each success, failure or cancel callback of both requests ends the refresh
 * spinner.
 */
package com.norvarel.game.words.main.personal;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvarel.framework.core.utils.ScreenUtil;
import com.norvarel.game.common.utils.StatusBarHelper;
import com.norvarel.game.words.R;
import com.norvarel.game.words.stats.StatsReporter;
import com.norvarel.game.words.home.feed.GameCardView;
import com.norvarel.game.words.main.live_video.listener.VisibilityCallback;
import com.norvarel.game.words.main.personal.model.PersonalGameModel;
import com.norvarel.game.words.main.personal.model.PersonalModel;
import com.norvarel.game.words.main.personal.view.HeaderGroupView;
import com.norvarel.game.words.request.ApiCallback;
import com.norvarel.game.words.request.GameApiException;
import com.norvarel.game.words.ui.BaseFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class PersonalFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private HeaderGroupView headerView;

    private SpaceItemDecoration itemDecoration;

    /**
     * Gates drawListener and is true only between startDrawListening and stopDrawListening.
     */
    private boolean drawPending = false;

    /**
     * Runs on every draw pass of the tree while registered, so play and pause are re-evaluated
     * whenever the list scrolls or redraws.
     */
    ViewTreeObserver.OnDrawListener drawListener = new ViewTreeObserver.OnDrawListener() {
        @Override
        public void onDraw() {
            if (drawPending) {
                updateVisibleCards();
            }
        }
    };

    private void updateVisibleCards() {
        if (recyclerView != null) {
            // One slot per span, since initRecyclerView builds the manager with 2 spans.
            int[] firstVisiblePositions = new int[2];
            FixStaggeredGridLayoutManager staggeredGridLayoutManager = (FixStaggeredGridLayoutManager) recyclerView.getLayoutManager();
            if (staggeredGridLayoutManager != null) {
                staggeredGridLayoutManager.findFirstCompletelyVisibleItemPositions(firstVisiblePositions);
                View firstSpan = staggeredGridLayoutManager.findViewByPosition(firstVisiblePositions[0]);
                View secondSpan = staggeredGridLayoutManager.findViewByPosition(firstVisiblePositions[1]);
                // 播放前2个完全可见的卡片
                if (firstSpan != null && firstSpan instanceof GameCardView) {
                    ((GameCardView) firstSpan).play();
                }
                if (secondSpan != null && secondSpan instanceof GameCardView) {
                    ((GameCardView) secondSpan).play();
                }
                // Every other attached card is paused, so at most two cards play at once. Non-card
                // children such as the headers fail the instanceof check and are left alone.
                int visibleCount = staggeredGridLayoutManager.getChildCount();
                for (int i = 0; i < visibleCount; i++) {
                    View child = staggeredGridLayoutManager.getChildAt(i);
                    if (child != null && child != firstSpan && child != secondSpan && child instanceof GameCardView) {
                        ((GameCardView) child).pause();
                    }
                }
            }
        }
    }

    private List<PersonalGameModel.GameItem> gameList;

    private PersonalAdapter adapter;


    private TextView titleView;
    private SmartRefreshLayout refreshLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // visibilityTracker is inherited. Whenever the page turns visible, this callback sets a
        // light status bar and starts a fresh stats session.
        visibilityTracker.addCallback(new VisibilityCallback() {

            @Override
            public void onVisibilityChanged(boolean visible) {
                if (visible) {
                    StatusBarHelper.setStatusBarColor(getActivity(), getResources().getColor(R.color.color_F9F9F9), 0);
                    StatusBarHelper.setStatusBarLightMode(getActivity());
                    StatsReporter.resetSession();
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: bindViews creates gameList, the adapter and titleView and finds
        // refreshLayout, which initRefreshLayout and loadGameList then use.
        View view = inflater.inflate(R.layout.fragment_personal, container, false);
        bindViews(view);
        initRefreshLayout();
        loadGameList();
        return view;
    }

    /**
     * Each callback outcome of both requests calls this, so the pull-to-refresh spinner closes
     * when a request ends.
     */
    private void finishRefreshing() {
        if (refreshLayout != null)
            refreshLayout.finishRefresh();
    }

    private void initRecyclerView() {
        // Two vertical columns. The decoration gets 13 dp spacing with outer edges and treats one
        // leading item as a header.
        FixStaggeredGridLayoutManager layoutManager = new FixStaggeredGridLayoutManager(2, OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        itemDecoration = new SpaceItemDecoration(ScreenUtil.dpToPx(13.0F), 1, true, SpaceItemDecoration.LayoutManager.STAGGERED_GRID);
        recyclerView.addItemDecoration(itemDecoration);
        // No item animator is set, so list changes are not animated.
        recyclerView.setItemAnimator(null);
        headerView = new HeaderGroupView(getContext());
        // Top padding equals the status bar height so the nick section starts below the status
        // bar, with 6 dp of padding underneath.
        headerView.getNickView().setPadding(0, StatusBarHelper.getStatusBarHeight(getContext()), 0, ScreenUtil.dpToPx(6.0F));
        // The adapter is given gameList, which loadGameList later clears and refills before
        // notifying the adapter.
        adapter = new PersonalAdapter(getContext(), gameList);
        adapter.addHeaderView(headerView);
        // Must run after the adapter exists, because it adds the title as a second header after
        // headerView.
        initTitleView();
        recyclerView.setAdapter(adapter);
    }

    private void initTitleView() {
        titleView = new TextView(getContext());
        titleView.setTextSize(16);
        titleView.setTextColor(getResources().getColor(R.color.color_24221D));
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        int margin = ScreenUtil.dpToPx(16.0F);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.leftMargin = margin;
        params.topMargin = margin;
        titleView.setLayoutParams(params);
        // Stays hidden until a game list response supplies its text.
        titleView.setVisibility(View.GONE);
        adapter.addHeaderView(titleView);
    }

    private void initRefreshLayout() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadPersonalInfo();
                loadGameList();
            }
        });
    }

    private void loadPersonalInfo() {
        PersonalApi.requestPersonalInfo(getContext(), new ApiCallback<PersonalModel>() {

            @Override
            public void onSuccess(PersonalModel data) {
                // Fills the header sub-views from the response, and the two section titles are
                // fixed strings.
                headerView.getNickView().setData(data.getUser_info());
                headerView.getMoneyView().setData(data.getWallet_list());
                headerView.getActivityView().setItems(data.getMoney_list(), "赚钱活动");
                headerView.getFuncView().setItems(data.getFunction_list(), "常用功能");

                finishRefreshing();
            }

            @Override
            public void onFailure(GameApiException err) {
                finishRefreshing();
            }

            @Override
            public void onCancel() {
                finishRefreshing();
            }
        });
    }

    private void loadGameList() {
        PersonalApi.requestGameList(getContext(), new ApiCallback<PersonalGameModel>() {

            @Override
            public void onSuccess(PersonalGameModel data) {
                // The spinner closes before the data check, so a null or list-less response still
                // ends the refresh and leaves the current cards and title as they were.
                finishRefreshing();
                if (data != null && data.getList() != null) {
                    titleView.setText(data.getDiverison_title());
                    titleView.setVisibility(View.VISIBLE);
                    if (gameList != null)
                        gameList.clear();
                    gameList.addAll(data.getList());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(GameApiException err) {
                finishRefreshing();
            }

            @Override
            public void onCancel() {
                finishRefreshing();
            }
        });
    }

    private void bindViews(View view) {
        gameList = new ArrayList<>();
        recyclerView = view.findViewById(R.id.personal_recyclerview);
        refreshLayout = view.findViewById(R.id.personal_refresh_layout);
        initRecyclerView();
    }

    public void startDrawListening() {
        drawPending = true;
        // Removing first keeps a repeated call from registering the listener twice.
        recyclerView.getViewTreeObserver().removeOnDrawListener(drawListener);
        recyclerView.getViewTreeObserver().addOnDrawListener(drawListener);
    }

    public void stopDrawListening() {
        // Clears the flag and then pauses every attached card, unlike the draw pass, which leaves
        // up to two cards playing.
        drawPending = false;
        recyclerView.getViewTreeObserver().removeOnDrawListener(drawListener);
        FixStaggeredGridLayoutManager staggeredGridLayoutManager = (FixStaggeredGridLayoutManager) recyclerView.getLayoutManager();
        if (staggeredGridLayoutManager != null) {
            int visibleCount = staggeredGridLayoutManager.getChildCount();
            for (int i = 0; i < visibleCount; i++) {
                View child = staggeredGridLayoutManager.getChildAt(i);
                if (child != null && child instanceof GameCardView) {
                    ((GameCardView) child).pause();
                }
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Personal info reloads on each appearance, while the game list loads only on create and
        // on pull-to-refresh.
        if (visible) {
            loadPersonalInfo();
            startDrawListening();
        } else {
            stopDrawListening();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onUserVisibilityChanged(boolean isVisibleToUser) {

    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    protected void onVisibleSeconds(int visibleSeconds) {
        // Forwards the base class's visible-time count to StatsReporter.
        StatsReporter.reportVisibleSeconds(visibleSeconds);
    }
}
