/*
 * Runs a following-feed screen with two modes, chosen by the loaded AttentionModel. When the model
 * has a non-empty author list, it shows a two-column grid of videos under an author header, paged
 * with a page number and cursors. Otherwise it shows a vertical, page-snapping list that plays one
 * video at a time through a single VideoPlayerHelper. RefreshHelper hands loaded data back through
 * its callback into showAttentionData, refreshData and appendData, which fill videoList for the
 * grid or the VideoItemCache for the player list. PageSwitchHelper page changes set
 * currentPosition, restart playback there, and prepare nearby videos and ads. Visibility changes
 * pause or resume playback and timing, and EventBus events keep like and follow flags in step.
 */
package com.norvarel.game.words.main.attention;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.service.ServiceManager;
import com.norvarel.framework.core.utils.ScreenUtil;
import com.norvarel.framework.router.Router;
import com.norvarel.game.common.utils.StatusBarHelper;
import com.norvarel.game.words.R;
import com.norvarel.game.words.authorhome.AttentionEvent;
import com.norvarel.game.words.authorhome.LikeEvent;
import com.norvarel.game.words.util.ActivityUtils;
import com.norvarel.game.words.main.live_video.LiveVideoStats;
import com.norvarel.game.words.main.live_video.adapter.VideoItemCache;
import com.norvarel.game.words.main.live_video.ad.AdManager;
import com.norvarel.game.words.main.live_video.ad.AdPreloadTask;
import com.norvarel.game.words.main.live_video.item.AdItem;
import com.norvarel.game.words.main.live_video.item.VideoCardItem;
import com.norvarel.game.words.main.live_video.item.VideoItem;
import com.norvarel.game.words.main.live_video.callback.VideoInfoCallback;
import com.norvarel.game.words.main.live_video.listener.VisibilityCallback;
import com.norvarel.game.words.main.live_video.helper.PageSwitchHelper;
import com.norvarel.game.words.main.live_video.helper.VideoPlayCallback;
import com.norvarel.game.words.main.live_video.helper.VideoPlayerHelper;
import com.norvarel.game.words.main.live_video.helper.VideoScrollConfig;
import com.norvarel.game.words.main.live_video.model.LiveVideoModel;
import com.norvarel.game.words.main.live_video.model.VideoModel;
import com.norvarel.game.words.main.live_video.view.LiveVideoStatusView;
import com.norvarel.game.words.main.live_video.view.LoveAnimView;
import com.norvarel.game.words.request.ApiCallback;
import com.norvarel.game.words.request.ApiResponse;
import com.norvarel.game.words.request.GameApiException;
import com.norvarel.game.words.ui.BaseFragment;
import com.norvarel.open.qbase.player.PlayerService;
import com.norvarel.open.qbase.videoplayer.core.VideoPlayerListener;
import com.norvarel.open.qbase.videoplayer.utils.VideoUriUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.norvarel.game.words.main.personal.SpaceItemDecoration;
import com.norvarel.game.words.main.live_video.DownLoadClickEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AttentionFragment extends BaseFragment {
    private SmartRefreshLayout attentionRefreshLayout, noAttentionRefreshLayout;
    private RecyclerView attentionRecyclerView;
    private RecyclerView noAttentionRecyclerView;
    private LiveVideoStatusView statusView;
    /**
     * Holds the items of the vertical player list. It is also handed to AdManager in onCreate, and
     * its cache listener re-checks the current item after each update.
     */
    private VideoItemCache videoAdapter = new VideoItemCache();
    private VideoPlayerHelper playerHelper;
    /**
     * Index into videoAdapter of the item being played. It is set by onPositionChanged and the
     * cache listener, and is range-checked against videoAdapter.size() before most uses.
     */
    private int currentPosition = 0;
    private PageSwitchHelper pageSwitchHelper;
    private RefreshHelper refreshHelper;
    /**
     * Set by playCurrent when the fragment is not visible. resumeVideo reads it, clears it and
     * starts playback then.
     */
    private boolean pendingPlay = false;
    private LoveAnimView loveAnimView;
    private View attentionView;
    private RelativeLayout rootLayout;
    private CoordinatorLayout noAttentionRoot;

    private AttentionAdapter adapter;
    private AttentionHeaderView headerView;
    private AttentionFootView footView;
    private SpaceItemDecoration itemDecoration;
    /**
     * Backing list of the grid adapter, created in bindViews. It is changed in place and followed
     * by notifyDataSetChanged, so it must stay the same instance that was given to
     * AttentionAdapter.
     */
    private List<LiveVideoModel> videoList;
    /**
     * Last model passed to showAttentionData. When it is non-null with a non-empty author list,
     * pauseVideo, resumeVideo and onDownLoadClickEvent take their grid-mode reporting paths.
     */
    private AttentionModel attentionModel;
    /**
     * Timestamp in milliseconds taken in resumeVideo. Zero means no interval is running, so
     * pauseVideo reports a duration only after a resume.
     */
    private long resumeTime = 0;

    /**
     * Page number for the next grid request, taken from each response's video block.
     */
    private int page = 1;
    /**
     * Only showAttentionData writes the cursors, from the first and last video ids of a load.
     * Later load-more calls therefore reuse the same pair while page moves on.
     */
    private String firstCursor = "0";
    private String lastCursor = "0";

    /**
     * Request code attached to the detail-player route opened from grid clicks.
     */
    private int videoRequestCode = 101;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with the unregister in onDestroy, so subscription follows
        // the fragment's lifetime rather than its view's.
        EventBus.getDefault().register(this);
        // Becoming visible resumes playback and makes the status bar transparent. Becoming hidden
        // pauses playback and ends the timed interval.
        visibilityTracker.addCallback(new VisibilityCallback() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (visible) {
                    resumeVideo();
                    StatusBarHelper.setStatusBarColor(getActivity(), Color.TRANSPARENT, null);
                    StatusBarHelper.applyStatusBar(getActivity());
                } else {
                    pauseVideo();
                }
            }
        });

        videoAdapter.setListener(new VideoItemCache.CacheListener() {
            @Override
            public void onCacheUpdated() {
                // Runs 150 ms after the cache changes. It re-reads the position from
                // pageSwitchHelper, resumes a ready card, or restarts one that is not ready. Ad
                // items and out-of-range positions are left alone.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pageSwitchHelper != null) {
                            currentPosition = pageSwitchHelper.getCurrentPosition();

                            if (currentPosition >= 0 && currentPosition < videoAdapter.size()) {
                                VideoItem item = videoAdapter.get(currentPosition);
                                if (item instanceof VideoCardItem) {
                                    if (((VideoCardItem) item).isReady()) {
                                        playerHelper.resume();
                                    } else {
                                        reloadCurrent();
                                    }
                                }
                            }
                        }
                    }
                }, 150);
            }
        });
        // Gives the same cache to AdManager, so ad loading and the list share items.
        AdManager.getInstance().attach(videoAdapter);
    }

    /**
     * Lets a host forward page visibility. It does the same pause and resume as the tracker
     * callback, without touching the status bar.
     */
    public void onPageVisibilityChanged(boolean visible) {
        if (visible) {
            resumeVideo();
        } else {
            pauseVideo();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attention, container, false);

        // Order matters. bindViews creates the adapter, refresh layouts and helpers that
        // bindListeners and initViews use, and refreshHelper needs the status view bound before it
        // starts.
        bindViews(view);

        bindListeners();

        initViews();

        // Starts the first load. Results come back through the RefreshCallback built in bindViews.
        refreshHelper.start();

        return view;
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onUserVisibilityChanged(boolean selected) {

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Stops the refresh indicator on both layouts whichever one is showing, because the grid
     * request callbacks do not track the mode.
     */
    private void finishRefreshing() {
        //推荐关注
        if (noAttentionRefreshLayout != null) {
            noAttentionRefreshLayout.finishRefresh();
        }
        //关注列表
        if (attentionRefreshLayout != null) {
            attentionRefreshLayout.finishRefresh();
        }
    }

    private void initRecommendList() {
        //初始化2列
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false);
        noAttentionRecyclerView.setLayoutManager(gridLayoutManager);
        itemDecoration = new SpaceItemDecoration(ScreenUtil.dpToPx(16.0F), 1, true, SpaceItemDecoration.LayoutManager.GRID);
        noAttentionRecyclerView.addItemDecoration(itemDecoration);

        adapter = new AttentionAdapter(getContext(), videoList);
        headerView = new AttentionHeaderView(getContext());
        footView = new AttentionFootView(getContext());
        // The footer stays hidden until loadAttentionPage finds no more videos, and onRefreshStart
        // hides it again.
        footView.setVisible(false);
        adapter.addHeaderView(headerView);
        adapter.addFooterView(footView);
        noAttentionRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void bindListeners() {
        // pos counts the header, so pos - 1 is the index into dataList. For example, the first
        // video at adapter position 1 is sent as index 0.
        adapter.setOnItemClickListener(new AttentionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, LiveVideoModel item, List<LiveVideoModel> dataList) {
                AttentionReporter.report("click", item.getVideoId(), item.getAuthorId(), item.getAppId());

                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("author_info_video_list", (ArrayList<? extends Parcelable>) dataList);
                bundle.putInt("author_info_video_position", pos - 1);
                bundle.putBoolean("is_from_attention", true);
                Router.build("/User/UserDetailPlayVideo").with(bundle).requestCode(videoRequestCode).go(AttentionFragment.this);
            }
        });

        // Loading more in the grid uses the stored page and cursor pair.
        noAttentionRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadAttentionPage(page, firstCursor, lastCursor);
            }
        });
    }

    private void loadAttentionPage(int page, String firstCursor, String lastCursor) {
        // On success the overlay is hidden and the page number is taken from the response. New
        // videos are reported for exposure and appended to the grid. An empty or missing video
        // block ends paging instead.
        AttentionApi.fetchAttention(getContext(), page, firstCursor, lastCursor, new ApiCallback<ApiResponse<AttentionModel>>() {
            @Override
            public void onSuccess(ApiResponse<AttentionModel> result) {
                finishRefreshing();
                statusView.setVisibility(View.GONE);
                AttentionModel data = result.data;
                if (data.getVideo() != null) {
                    AttentionFragment.this.page = data.getVideo().page;
                }
                // Example: three returned videos give three exposure reports, three more items in
                // videoList and one full adapter refresh.
                if (data.getVideo() != null && !data.getVideo().getItems().isEmpty()) {
                    //上报视频曝光
                    for (int i = 0; i < data.getVideo().getItems().size(); i++) {
                        AttentionReporter.report("exposure", data.getVideo().getItems().get(i).getVideoId(), data.getVideo().getItems().get(i).getAuthorId(), data.getVideo().getItems().get(i).getAppId());
                    }

                    videoList.addAll(data.getVideo().getItems());
                    noAttentionRefreshLayout.finishLoadMore();
                    adapter.notifyDataSetChanged();
                } else {
                    // Paging stops here, and this class never sets load-more back to true. The
                    // footer then shows the end of the list.
                    noAttentionRefreshLayout.setEnableLoadMore(false);
                    noAttentionRefreshLayout.finishLoadMore();
                    adapter.markNoMore();
                    footView.setVisible(true);
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(GameApiException e) {
                // A failed grid page shows the network-error overlay even when the grid already
                // has items.
                finishRefreshing();
                if (statusView != null) {
                    statusView.getTvErrorContent().setText(buildErrorMessage(e));
                    statusView.showError();
                    statusView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancel() {
                finishRefreshing();
            }
        });
    }

    private void bindViews(View view) {
        videoList = new ArrayList<>();

        attentionRecyclerView = view.findViewById(R.id.attention_recyclerview);
        noAttentionRecyclerView = view.findViewById(R.id.no_attention_recyclerview);
        attentionRefreshLayout = view.findViewById(R.id.attention_refresh_layout);
        noAttentionRefreshLayout = view.findViewById(R.id.no_attention_smart_refresh_layout);
        statusView = view.findViewById(R.id.attention_status);
        loveAnimView = view.findViewById(R.id.attention_loveView);
        attentionView = view.findViewById(R.id.fragment_attention_view);
        rootLayout = view.findViewById(R.id.rl_root);
        noAttentionRoot = view.findViewById(R.id.no_attention_root);

        // The player list scrolls vertically one item per page. Change animations are turned off
        // so item change notifications rebind in place without a cross-fade.
        attentionRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        RecyclerView.ItemAnimator itemAnimator = attentionRecyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        pageSwitchHelper = new PageSwitchHelper(new VideoScrollConfig());

        // Each page change first makes the new position current, which restarts playback. It then
        // preloads ads and prepares videos around it.
        pageSwitchHelper.setOnPageChangeListener(new PageSwitchHelper.OnPageChangeListener() {
            @Override
            public void onPageChanged(int prePosition, int curPosition) {
                onPositionChanged(curPosition);
                prepareNeighbours(prePosition, curPosition);
            }
        });
        pageSwitchHelper.attachTo(attentionRecyclerView);
        attentionRecyclerView.setAdapter(videoAdapter);

        // Routes RefreshHelper results to this fragment. onLoadData goes to showAttentionData,
        // refreshData to refreshData, and onMoreData to appendData. Several hooks add nothing to
        // the base behaviour.
        refreshHelper = new RefreshHelper(getActivity(), attentionRefreshLayout, noAttentionRefreshLayout, attentionRecyclerView, new RefreshCallback<AttentionModel>() {

            @Override
            public void onRefreshStart() {
                super.onRefreshStart();
                footView.setVisible(false);
                if (statusView != null) {
                }
            }

            @Override
            public void onContentShown() {
                super.onContentShown();
                if (statusView != null) {
                    statusView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNoMoreData() {
                super.onNoMoreData();
            }

            @Override
            public void onLoadEnd() {
                super.onLoadEnd();
            }

            // Plain delegation to the fragment's own showAttentionData, which onLoadData calls.
            public void showAttentionData(@NonNull AttentionModel data) {
                AttentionFragment.this.showAttentionData(data);
            }

            // The error overlay is shown only when the player cache is empty. Otherwise the
            // existing content stays visible and the overlay is hidden.
            @Override
            public void onLoadError(Throwable error) {
                if (statusView != null) {
                    if (!videoAdapter.hasData()) {
                        statusView.getTvErrorContent().setText(buildErrorMessage(error));
                        statusView.showError();
                        statusView.setVisibility(View.VISIBLE);
                    } else {
                        statusView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onMoreData(@NonNull AttentionModel data) {
                appendData(data);
            }

            @Override
            public void onRefreshError(Throwable error) {

            }

            @Override
            public void onEmpty() {

            }

            @Override
            public void refreshData(@NonNull AttentionModel newData) {
                AttentionFragment.this.refreshData(newData);
            }

            @Override
            public void onLoadData(@NonNull AttentionModel newData) {
                showAttentionData(newData);
            }

            @Override
            public void onMoreError(Throwable error) {

            }

            @Override
            public void onRefreshEnd() {
            }
        });

        //初始化关注列表
        initRecommendList();
    }

    /**
     * Copies the like flag and count onto every grid video with the matching id, then redraws the
     * whole grid. Items in the player cache are not touched here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeEvent(LikeEvent likeEvent) {
        if (likeEvent != null) {
            for (int i = 0; i < videoList.size(); i++) {
                if (videoList.get(i).getVideoId().equals(likeEvent.videoId)) {
                    videoList.get(i).setHasVote(likeEvent.liked);
                    videoList.get(i).setVoteUpCount(likeEvent.likeCount);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Follow flags are set from the event on every matching video, so an unfollow clears them and
     * a repeated event keeps them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAttentionEvent(AttentionEvent attentionEvent) {
        if (attentionEvent != null) {

            for (int i = 0; i < videoList.size(); i++) {
                if (videoList.get(i).getAuthorId().equals(attentionEvent.authorId)) {
                    videoList.get(i).setHasFocus(attentionEvent.followed);
                }
            }
            adapter.notifyDataSetChanged();

            // In this branch the header authors are toggled too, once attentionModel is loaded.
            // Author ids are compared as strings.
            if (!attentionEvent.fromHeader && attentionModel != null) {
                for (int j = 0; j < attentionModel.getAuthors().size(); j++) {
                    if ((attentionModel.getAuthors().get(j).getId() + "").equals(attentionEvent.authorId)) {
                        attentionModel.getAuthors().get(j).setFollowed(!attentionModel.getAuthors().get(j).isFollowed());
                    }
                }
                headerView.setAuthors(attentionModel.getAuthors());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownLoadClickEvent(DownLoadClickEvent downLoadEvent) {
        // In grid mode one report is sent with empty video fields and the recommend page path. In
        // the player list the report describes the current item instead.
        if (attentionModel != null && attentionModel.getAuthors() != null && !attentionModel.getAuthors().isEmpty()) {
            LiveVideoStats.report(2, "", "", "", "", "", "", "Game/shortvideo/recommend_interest");
        } else {
            VideoItem item = videoAdapter.get(currentPosition);
            LiveVideoModel model = item != null ? item.getModel() : null;
            // With no model for the current item, nothing is reported.
            if (model == null) {
                return;
            }
            String status = null;
            if (model != null && getContext() != null) {
                status = "app_not_download";
                // gamePlatform 7 is reported as h5_play_now. Otherwise an installed applicationId
                // gives app_installed, and anything else stays app_not_download.
                if (7 == model.gamePlatform) {
                    status = "h5_play_now";
                } else if (ActivityUtils.isAppInstalled(getContext(), model.applicationId)) {
                    status = "app_installed";
                }
            } else {
                status = "app_not_download";
            }
            LiveVideoStats.report(2, model.videoId, model.getVideoTypeName(), status, model.appId, model.downloadUrl, model.getAuthorId(), "Game/shortvideo/interest");
        }
    }

    @Override
    protected void onVisibleSeconds(int seconds) {

    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    public void onDestroy() {
        // The isRegistered check keeps unregister to cases where onCreate's registration took
        // place.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * The player is made for each view in onCreateView, so each view's player is released with
     * it, prepared neighbours included.
     */
    @Override
    public void onDestroyView() {
        if (playerHelper != null) {
            playerHelper.getPlayerView().destroy();
        }
        super.onDestroyView();
    }


    /**
     * Pauses the player and reports the time since the last resume, only in grid mode. It resets
     * the timer and pauses every ready card. Example: resumed at 10000 ms and paused at 14500 ms
     * reports 4500 ms.
     */
    private void pauseVideo() {
        pauseTracking();
        if (playerHelper != null) {
            playerHelper.pause();
        }
        if (resumeTime != 0) {
            long endTime = System.currentTimeMillis();
            long millis = endTime - resumeTime;
            if (attentionModel != null && attentionModel.getAuthors() != null && !attentionModel.getAuthors().isEmpty()) {
                AttentionReporter.reportDuration(millis);
            }
        }
        resumeTime = 0;
        // Each ready card is paused too, not only the player, so no card keeps playing while
        // hidden.
        for (int i = 0; i < videoAdapter.size(); i++) {
            VideoItem item = videoAdapter.get(i);
            if (item instanceof VideoCardItem) {
                VideoCardItem cardItem = (VideoCardItem) item;
                if (cardItem.isReady()) {
                    cardItem.pausePlayback();
                }
            }
        }
    }

    private void pauseTracking() {
    }

    /**
     * Starts any playback that was held back while hidden. It then resumes the current card if it
     * is ready, or restarts it if not, and starts a new timed interval.
     */
    private void resumeVideo() {
        resumeTracking();
        if (pendingPlay) {
            pendingPlay = false;
            playCurrent();
        }

        // This check runs even right after playCurrent. A card that is still not ready is released
        // and started once more through reloadCurrent.
        if (currentPosition >= 0 && currentPosition < videoAdapter.size()) {
            VideoItem item = videoAdapter.get(currentPosition);
            if (item instanceof VideoCardItem) {
                if (((VideoCardItem) item).isReady()) {
                    playerHelper.resume();
                } else {
                    reloadCurrent();
                }
            }
        }
        // Set on every resume, so the next pauseVideo measures from here.
        resumeTime = System.currentTimeMillis();
        if (getActivity() != null && attentionModel != null && attentionModel.getAuthors() != null && !attentionModel.getAuthors().isEmpty()) {
            AttentionReporter.reportEnter("", "", "");
        }
    }

    private void resumeTracking() {
    }

    private void showAttentionData(AttentionModel data) {
        // Stored before either branch, so the grid-mode checks elsewhere follow the most recent
        // load.
        attentionModel = data;
        // A non-empty author list selects the grid. The grid root is pushed 80 dp down, the player
        // is released, and the grid is rebuilt from scratch.
        if (data.getAuthors() != null && !data.getAuthors().isEmpty()) {
            //关注列表为空
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) noAttentionRoot.getLayoutParams();
            layoutParams.setMargins(0, ScreenUtil.dpToPx(80.0F), 0, 0);
            noAttentionRoot.setLayoutParams(layoutParams);

            if (playerHelper != null) {
                playerHelper.release();
            }

            // Clearing first makes a reload replace the grid's videos instead of adding to them.
            videoList.clear();
            attentionRefreshLayout.setVisibility(View.GONE);
            noAttentionRefreshLayout.setVisibility(View.VISIBLE);
            if (data.getVideo() != null) {
                page = data.getVideo().getPage();
            }
            // One exposure report is sent per author, then one per video.
            for (int i = 0; i < data.getAuthors().size(); i++) {
                AttentionReporter.report("exposure", "", "", data.getAuthors().get(i).authorId);
            }

            List<LiveVideoModel> list = data.getVideo() != null ? data.getVideo().getItems() : null;
            //上报视频曝光
            for (int i = 0; list != null && i < list.size(); i++) {
                AttentionReporter.report("exposure", list.get(i).getVideoId(), list.get(i).getAuthorId(), list.get(i).getAppId());
            }
            //记录首个id和尾部id
            if (list != null && list.size() > 0) {
                if (list.get(0) != null) {
                    firstCursor = list.get(0).videoId;
                }
                if (list.get(list.size() - 1) != null) {
                    lastCursor = list.get(list.size() - 1).videoId;
                }
            }

            if (data.getAuthors() != null && !data.getAuthors().isEmpty()) {
                headerView.setAuthors(data.getAuthors());
            }

            // With no videos the grid stays empty under the header, and the status view is left as
            // it was.
            if (list != null && !list.isEmpty()) {
                statusView.setVisibility(View.GONE);
                videoList.addAll(data.getVideo().getItems());
                adapter.notifyDataSetChanged();
            }

        } else {
            //关注列表不为空，显示关注列表
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) noAttentionRoot.getLayoutParams();
            // Without authors the player list is shown with no offset. The player cache is
            // replaced only when the model has videos, so a model without videos keeps the old
            // items.
            layoutParams.setMargins(0, 0, 0, 0);
            noAttentionRoot.setLayoutParams(layoutParams);

            attentionRefreshLayout.setVisibility(View.VISIBLE);
            noAttentionRefreshLayout.setVisibility(View.GONE);
            List<VideoItem> items = toItemList(data);
            if (items != null) {
                videoAdapter.replaceAll(items);
                // An empty cache after replacement shows the no-content state.
                if (videoAdapter.size() == 0) {
                    if (statusView != null) {
                        statusView.setVisibility(View.VISIBLE);
                        statusView.showNoContent();
                    }
                } else {
                    // 100 ms later position 0 becomes current and neighbours are prepared with (0,
                    // 0). Equal positions prepare in both directions.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onPositionChanged(0);
                            prepareNeighbours(0, 0);
                        }
                    }, 100);
                }
            }
            updateEmptyState();
        }

    }

    /**
     * Makes the position current, preloads an ad there, and restarts playback on that item.
     */
    public void onPositionChanged(int position) {
        currentPosition = position;
        preloadCurrent();
        reloadCurrent();
    }

    private void preloadCurrent() {
        preloadAd(currentPosition);
    }

    /**
     * Drops the items before the current page. It does nothing when the current position is 0 or
     * negative.
     */
    private void trimHeadItems() {
        int curPosition = pageSwitchHelper.getCurrentPosition();
        if (curPosition < 1) {
            return;
        }

        videoAdapter.removeRange(0, curPosition);

    }

    /**
     * Ads near the current position are preloaded first. Equal positions, as on refresh or first
     * show, prepare the next playable video and then the previous one, but only once a next one is
     * found. Different positions prepare only in the direction of travel. For example, moving from
     * 2 to 3 prepares the next video after 3.
     */
    private void prepareNeighbours(int prePosition, int curPosition) {
        preloadAdjacent(prePosition, curPosition);

        if (prePosition == curPosition) {
            //刷新
            LiveVideoModel next = findPlayableModel(curPosition, true);
            String nextUrl = getVideoUrl(next);
            if (!TextUtils.isEmpty(nextUrl)) {
                playerHelper.prepare(VideoUriUtils.toUri(nextUrl), new VideoInfoCallback(next));
                LiveVideoModel prev = findPlayableModel(curPosition, false);
                String prevUrl = getVideoUrl(prev);
                if (!TextUtils.isEmpty(prevUrl)) {
                    playerHelper.prepare(VideoUriUtils.toUri(prevUrl), new VideoInfoCallback(prev));
                }
            }

        } else {
            boolean nexDirection = prePosition < curPosition;
            LiveVideoModel next = findPlayableModel(curPosition, nexDirection);
            String nextUrl = getVideoUrl(next);
            if (!TextUtils.isEmpty(nextUrl)) {
                playerHelper.prepare(VideoUriUtils.toUri(nextUrl), new VideoInfoCallback(next));
            }
        }
    }

    /**
     * Preloads the current position and the one beyond it in the direction of travel. Equal
     * positions count as forward. Example: 4 to 5 preloads 5 and 6, and 5 to 4 preloads 4 and 3.
     */
    private void preloadAdjacent(int prePosition, int curPosition) {
        if (prePosition <= curPosition) {
            for (int i = 0; i < 2; ++i) {
                preloadAd(curPosition + i);
            }
        } else {
            for (int i = 0; i < 2; ++i) {
                preloadAd(curPosition - i);
            }
        }
    }

    private void preloadAd(int position) {
        // Positions outside the cache are ignored, so the +1 or -1 neighbour at either end is safe
        // to pass.
        if (position >= videoAdapter.size() || position < 0) {
            return;
        }
        VideoItem item = videoAdapter.get(position);
        if (item == null) {
            return;
        }
        // The loaded flag allows one preload per AdItem. AdItems built in toItemList start with
        // the flag set, so they are skipped here.
        if (item instanceof AdItem) {
            AdItem adItem = (AdItem) item;
            if (adItem.loaded) {
                return;
            }
            adItem.loaded = true;
            AdManager.getInstance().preload(new AdPreloadTask(adItem));
        }
    }

    /**
     * Scans outward from the item next to start and returns the first model whose video type is 1.
     * It returns null when the list ends first. Example: start 3 moving forward, with an ad at 4
     * and a video at 5, returns the model at 5.
     */
    private LiveVideoModel findPlayableModel(int start, boolean nexDirection) {
        LiveVideoModel model;
        if (nexDirection) {
            for (int i = start + 1; i >= 0 && i < videoAdapter.getItemCount(); i++) {
                model = videoAdapter.get(i).getModel();
                if (model != null && model.getVideoType() == 1) {
                    return model;
                }
            }
        } else {
            for (int i = start - 1; i >= 0 && i < videoAdapter.getItemCount(); i--) {
                model = videoAdapter.get(i).getModel();
                if (model != null && model.getVideoType() == 1) {
                    return model;
                }
            }
        }
        return null;
    }

    private String getVideoUrl(LiveVideoModel model) {
        String result = null;
        // Gives a URL only for video type 1 with a video model. Anything else gives null, which
        // the TextUtils.isEmpty checks in prepareNeighbours then skip.
        if (model != null && model.getVideoType() == 1) {
            final VideoModel videoModel = model.getVideoModel();
            if (videoModel != null) {
                result = videoModel.getUrl();
            }
        }
        return result;
    }

    /**
     * Releases whatever was playing before starting the current item. Both position changes and
     * cards that are not ready come through here.
     */
    private void reloadCurrent() {
        if (playerHelper != null) {
            playerHelper.release();
        }
        playCurrent();
    }

    private void playCurrent() {
        // While hidden, only the request is recorded, and resumeVideo plays it later.
        if (!visibilityTracker.isVisible()) {
            pendingPlay = true;
        } else {
            if (!(currentPosition >= 0 && currentPosition < videoAdapter.size())) {
                return;
            }
            LiveVideoModel model = videoAdapter.get(currentPosition).getModel();
            if (model == null) {
                return;
            }
            VideoPlayerListener playerListener = new VideoPlayerListener() {

                private boolean completed = false;

                @Override
                public void onStart() {

                }

                @Override
                public void onPause() {
                    // A pause reported while the fragment is detached or hidden is confirmed on
                    // the helper, so playback stays stopped off screen.
                    if (!isAdded() || !visibilityTracker.isVisible()) {
                        playerHelper.pause();
                    }
                }

                @Override
                public void onCompleted() {
                    completed = true;
                }

                @Override
                public void onReady() {

                }

                @Override
                public void onBuffering() {

                }

                @Override
                public void onLoadingChanged(boolean isBuffering) {

                }

                @Override
                public void onRelease() {
                    // Each release of this player also stops the shared PlayerService.
                    ServiceManager.getService(PlayerService.class).stop();
                }

                @Override
                public void onError(int errCode, String errMsg) {

                }

                @Override
                public void onFullscreenChanged(boolean isFullscreen) {

                }
            };

            final VideoModel videoModel = model.getVideoModel();
            // The callback is replaced on every start, so progress and change events always refer
            // to the current model.
            playerHelper.setCallback(new VideoPlayCallback(playerListener, VideoModel.urlOf(videoModel), model) {
                @Override
                public void onProgress(long playDurationMs, String playUrl) {
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                @Override
                public void onVideoChanged(String videoTitle) {

                }
            });


            // A null video model gives a null Uri to startPlay.
            Uri playUri = videoModel != null ? VideoUriUtils.toUri(videoModel.getUrl()) : null;
            playerHelper.startPlay(playUri, new VideoInfoCallback(model));

            // Only the card at currentPosition is bound to the player, and every other card is
            // unbound. Ad items are neither bound nor unbound.
            int count = videoAdapter.size();
            for (int i = 0; i < count; i++) {
                VideoItem item = videoAdapter.get(i);
                if (item instanceof VideoCardItem) {
                    if (i != currentPosition) {
                        ((VideoCardItem) item).unbindPlayer();
                    } else {
                        ((VideoCardItem) item).bindPlayer(playerHelper);
                    }
                }
            }
        }
    }

    /**
     * Hides the status view when the cache has items, and shows the no-content state when it is
     * empty.
     */
    private void updateEmptyState() {
        if (videoAdapter.size() > 0 || statusView == null) {
            statusView.setVisibility(View.GONE);
        } else {
            statusView.setVisibility(View.VISIBLE);
            statusView.showNoContent();
        }
    }

    private void trimToLimit() {
        // Keeps at most 30 items by dropping the oldest ones. Example: 42 items removes the first
        // 12, leaving 30.
        if (videoAdapter.size() > 30) {
            videoAdapter.removeRange(0, videoAdapter.size() - 30);
        }
    }

    @NonNull
    private String buildErrorMessage(Throwable error) {
        // The error argument is not used. Every failure shows the same network-error string.
        return App.get().getResources().getString(R.string.str_no_net_line1);
    }

    /**
     * After trimHeadItems the current item sits at index 0, e.g. current 3 drops items 0 to 2.
     * That is why playback is then re-aimed with prepareNeighbours(0, 0).
     */
    private void refreshData(AttentionModel data) {
        // Nothing is changed when the model has no videos, but the empty state is still updated.
        List<VideoItem> newData = toItemList(data);
        if (newData != null) {
            trimHeadItems();
            videoAdapter.addAll(newData);
            prepareNeighbours(0, 0);
        }

        updateEmptyState();
    }

    private void appendData(AttentionModel data) {
        // New items are added at the end, then the list is trimmed to 30 from the front.
        List<VideoItem> newData = toItemList(data);
        if (newData != null) {
            videoAdapter.addAll(newData);
        }
        trimToLimit();
        updateEmptyState();
    }

    /**
     * Turns the model's videos into list items and returns null when there are none. Type 2 with a
     * non-empty adId becomes a preloaded AdItem, type 2 without one is dropped, and every other
     * type becomes a VideoCardItem. Example: types 1, 2 without adId, 2 with adId, and 3 give a
     * card, an ad and a card.
     */
    private List<VideoItem> toItemList(AttentionModel data) {
        if (data != null && data.getVideo() != null && data.getVideo().getItems().size() > 0) {
            List<VideoItem> newData = new ArrayList<>();
            final int size = data.getVideo().getItems().size();
            for (int i = 0; i < size; ++i) {
                LiveVideoModel model = data.getVideo().getItems().get(i);

                if (model.getVideoType() == 2) {
                    if (!TextUtils.isEmpty(model.adId)) {
                        AdItem adItem = new AdItem(getActivity(), model, attentionRecyclerView, videoAdapter);
                        adItem.loaded = true;
                        newData.add(adItem);
                    }
                } else {
                    VideoCardItem cardItem = new VideoCardItem(getActivity(), model);
                    // Card gestures act on the shared playerHelper. A like gesture plays the heart
                    // animation, a tap toggles play and pause, and explicit requests only change
                    // state when needed.
                    cardItem.setListener(new VideoCardItem.CardListener() {

                        @Override
                        public void onLikeGesture(MotionEvent event) {
                            loveAnimView.playLikeAnimation(attentionView, event);
                        }

                        @Override
                        public void onTogglePlay() {
                            if (playerHelper.isPlaying()) {
                                playerHelper.pause();
                            } else {
                                playerHelper.resume();
                            }
                        }

                        @Override
                        public void onPlayRequested() {
                            if (!playerHelper.isPlaying()) {
                                playerHelper.resume();
                            }
                        }

                        @Override
                        public void onPauseRequested() {
                            if (playerHelper != null && playerHelper.isPlaying()) {
                                playerHelper.pause();
                            }
                        }
                    });
                    newData.add(cardItem);
                }
            }
            return newData;
        }
        return null;
    }

    private void initViews() {
        // Needs statusView from bindViews and creates the player used by every later playback
        // call.
        bindStatusView(statusView);
        initPlayerHelper();
    }

    private void bindStatusView(LiveVideoStatusView statusView) {
        statusView.getBtnError().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With items cached, retry only restarts a player that is not playing. With an
                // empty cache, it starts a full reload.
                if (videoAdapter.hasData()) {
                    if (playerHelper != null && !playerHelper.isPlaying()) {
                        playerHelper.play();
                    }
                } else {
                    refreshHelper.start();
                }
            }
        });
        // The no-content button always starts a full reload.
        statusView.getBtnNoContent().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshHelper.start();
            }
        });

    }

    private void initPlayerHelper() {
        // A new helper is created each time the view is created, and onDestroyView destroys its
        // player view.
        playerHelper = new VideoPlayerHelper(getContext());
    }

}
