/*
 * Shows a vertically paged feed of video cards and ad entries, backed by a VideoItemCache that is
 * both the item list and the RecyclerView adapter, and plays only the current page through one
 * shared VideoPlayerHelper. VideoLoadHelper delivers initial, refreshed and appended lists;
 * buildVideoItems turns them into items, and the cache is replaced, trimmed or extended.
 * PageSwitchHelper reports page changes, which set currentPosition, restart playback and prepare
 * the neighbouring video and nearby ads. Visibility changes, from visibilityTracker or
 * onFragmentVisible, pause or resume playback and report watch duration through the shared fields
 * currentPosition, pendingResume and lastVisibleTime. onViewCreated must build the views before
 * the player and start loading last, because the loader callbacks and status buttons use both.
 */
package com.norvarel.game.words.main.live_video;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.service.ServiceManager;
import com.norvarel.framework.core.utils.PreferenceUtil;
import com.norvarel.game.common.utils.StatusBarHelper;
import com.norvarel.game.words.R;
import com.norvarel.game.words.authorhome.AttentionEvent;
import com.norvarel.game.words.authorhome.LikeEvent;
import com.norvarel.game.words.main.live_video.adapter.VideoItemCache;
import com.norvarel.game.words.main.live_video.ad.AdManager;
import com.norvarel.game.words.main.live_video.ad.AdPreloadTask;
import com.norvarel.game.words.main.live_video.callback.VideoInfoCallback;
import com.norvarel.game.words.main.live_video.helper.PageSwitchHelper;
import com.norvarel.game.words.main.live_video.helper.VideoLoadHelper;
import com.norvarel.game.words.main.live_video.helper.VideoPlayCallback;
import com.norvarel.game.words.main.live_video.helper.VideoPlayerHelper;
import com.norvarel.game.words.main.live_video.helper.VideoScrollConfig;
import com.norvarel.game.words.main.live_video.item.AdItem;
import com.norvarel.game.words.main.live_video.item.VideoCardItem;
import com.norvarel.game.words.main.live_video.item.VideoItem;
import com.norvarel.game.words.main.live_video.listener.LoadCallback;
import com.norvarel.game.words.main.live_video.listener.VisibilityCallback;
import com.norvarel.game.words.main.live_video.model.LiveVideoModel;
import com.norvarel.game.words.main.live_video.model.VideoListData;
import com.norvarel.game.words.main.live_video.model.VideoModel;
import com.norvarel.game.words.main.live_video.view.BaseVideoFragment;
import com.norvarel.game.words.main.live_video.view.LiveVideoStatusView;
import com.norvarel.game.words.main.live_video.view.LoveAnimView;
import com.norvarel.game.words.main.live_video.view.VideoGuideView;
import com.norvarel.open.qbase.player.PlayerService;
import com.norvarel.open.qbase.videoplayer.core.VideoPlayerListener;
import com.norvarel.open.qbase.videoplayer.utils.VideoUriUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频页
 */
public class LiveViewFragment extends BaseVideoFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private LiveVideoStatusView statusView;
    private VideoGuideView guideView;
    private LoveAnimView loveAnimView;
    /**
     * Anchor view handed to the like animation together with the touch event of a like gesture.
     */
    private View videoView;

    /**
     * The single player shared by every card; startPlayback binds it to the card at
     * currentPosition and unbinds it from all other cards.
     */
    private VideoPlayerHelper playerHelper;
    private PageSwitchHelper pageSwitchHelper;

    private VideoLoadHelper videoLoadHelper;

    /**
     * Created with the fragment and outliving its views, so the EventBus and AdManager hooks set
     * up in onCreate can use it before any view exists.
     */
    private VideoItemCache cache = new VideoItemCache();
    /**
     * Index into cache of the page being played; list changes can leave it out of range, so most
     * readers check it against cache.size() first.
     */
    private int currentPosition = 0;
    /**
     * Set when startPlayback runs while the page is invisible; onFragmentShown consumes it and
     * starts playback once.
     */
    private boolean pendingResume = false;
    /**
     * Millisecond timestamp of the last show, with 0 meaning no timing is running; shown at 10,000
     * and hidden at 25,000 reports 15,000.
     */
    private long lastVisibleTime = 0;


    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passes false so the inflated layout is returned unattached and the fragment machinery
        // attaches it.
        return inflater.inflate(R.layout.fragment_live_video, container, false);
    }

    /**
     * Lets a host drive the same show and hide paths as the visibility tracker: true shows the
     * page, false hides it.
     */
    public void onFragmentVisible(boolean isTargetFragment) {
        if (isTargetFragment) {
            onFragmentShown();
        } else {
            onFragmentHidden();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life and unregistered in onDestroy, so like and
        // follow events also reach the cache while no view exists.
        EventBus.getDefault().register(this);
        // The status bar is made transparent and reset every time the page becomes visible, not
        // only the first time.
        visibilityTracker.addCallback(new VisibilityCallback() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (visible) {
                    onFragmentShown();
                    StatusBarHelper.setStatusBarColor(getActivity(), Color.TRANSPARENT, null);
                    StatusBarHelper.resetStatusBar(getActivity());
                } else {
                    onFragmentHidden();
                }
            }
        });
        // After each cache change the check is deferred by 150 ms. It then reads the position from
        // the page helper rather than the field, resyncing currentPosition, and plays a ready card
        // or restarts the current one. The null check covers changes that arrive before initViews
        // has created the helper.
        cache.setListener(new VideoItemCache.CacheListener() {
            @Override
            public void onCacheUpdated() {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pageSwitchHelper != null) {
                            currentPosition = pageSwitchHelper.getCurrentPosition();
                            if (currentPosition >= 0 && currentPosition < cache.size()) {
                                VideoItem item = cache.get(currentPosition);
                                if (item instanceof VideoCardItem) {
                                    if (((VideoCardItem) item).isReady()) {
                                        playerHelper.play();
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
        // Hands the cache to AdManager, which thereby shares the same item list the adapter shows.
        AdManager.getInstance().attach(cache);
    }

    /**
     * Only the item at currentPosition is compared by video id, so a like for a video on another
     * page leaves that card unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeEvent(LikeEvent event) {
        if (event != null) {
            VideoItem item = cache.get(currentPosition);
            if (item instanceof VideoCardItem && event.videoId.equals(item.getModel().getVideoId())) {
                ((VideoCardItem) item).updateLikeState(event.liked, event.likeCount);
            }
        }
    }

    /**
     * When the event's author matches the current card, its followed state is set to the opposite
     * of the model's current hasFocus value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAttentionEvent(AttentionEvent event) {
        if (event != null) {
            VideoItem item = cache.get(currentPosition);
            if (item instanceof VideoCardItem && event.authorId.equals(item.getModel().getAuthorId())) {
                ((VideoCardItem) item).setFollowed(!item.getModel().getHasFocus());
            }
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * The player is made for each view in onViewCreated, so each view's player is released with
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
     * Pauses the player, reports the time since lastVisibleTime, then resets it to 0 so a second
     * hide without a show reports nothing. Every ready card in the cache is then paused, not only
     * the current one.
     */
    private void onFragmentHidden() {
        pauseTracking();
        if (playerHelper != null) {
            playerHelper.pause();
        }
        if (lastVisibleTime != 0) {
            long playTime = System.currentTimeMillis() - lastVisibleTime;
            VideoReporter.reportWatchDuration(playTime);
        }
        lastVisibleTime = 0;
        for (int i = 0; i < cache.size(); i++) {
            VideoItem item = cache.get(i);
            if (item instanceof VideoCardItem) {
                VideoCardItem cardItem = (VideoCardItem) item;
                if (cardItem.isReady()) {
                    cardItem.pausePlayback();
                }
            }
        }
    }


    /**
     * A deferred start is run first. The current card is then played if ready, or released and
     * restarted if not; the guide check and page-enter report follow, and the watch timer
     * restarts.
     */
    private void onFragmentShown() {
        resumeTracking();
        if (pendingResume) {
            pendingResume = false;
            startPlayback();
        }

        // Guards the empty cache before the first load and a stale position after trimming or
        // refreshing.
        if (currentPosition >= 0 && currentPosition < cache.size()) {
            VideoItem item = cache.get(currentPosition);
            if (item instanceof VideoCardItem) {
                if (((VideoCardItem) item).isReady()) {
                    playerHelper.play();
                } else {
                    reloadCurrent();
                }
            }
        }

        showGuideIfNeeded();

        //页面展示时埋点
        lastVisibleTime = System.currentTimeMillis();
        if (getActivity() != null) {
            VideoReporter.reportPageEnter(getActivity());
        }
    }


    /**
     * The flag is stored before the guide is made visible, so the guide appears on the first show
     * only and stays hidden on later ones.
     */
    private void showGuideIfNeeded() {
        if (getActivity() != null) {
            boolean showedGuide = PreferenceUtil.getBoolean(getActivity(), "gcu_live_video_guide_showed");
            if (!showedGuide) {
                PreferenceUtil.putBoolean(getActivity(), "gcu_live_video_guide_showed", true);
                guideView.setVisibility(View.VISIBLE);
            }
        }
    }


    private void pauseTracking() {
    }

    private void resumeTracking() {
    }

    @Override
    protected void onVisibleSeconds(int seconds) {
    }

    /**
     * initViews creates statusView and videoLoadHelper, which initPlayer and load() depend on, so
     * this order must be kept.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initPlayer();
        videoLoadHelper.load();
    }



    public void initViews(View view) {
        final SmartRefreshLayout refreshLayout = view.findViewById(R.id.video_detail_refresh_layout);
        recyclerView = view.findViewById(R.id.video_detail_recyclerview);
        statusView = view.findViewById(R.id.video_detail_status);
        guideView = view.findViewById(R.id.view_guide);
        loveAnimView = view.findViewById(R.id.loveView);
        videoView = view.findViewById(R.id.fragment_video_view);
        // Both overlays start hidden; the guide is shown by showGuideIfNeeded and the status view
        // by the loader callbacks and updateEmptyState.
        guideView.setVisibility(View.GONE);
        statusView.setOnClickListener(this);
        statusView.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Turning off change animations stops notifyItemChanged from cross-fading a card when only
        // its state, such as likes, changes.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        pageSwitchHelper = new PageSwitchHelper(new VideoScrollConfig());
        // The page helper reports both positions so prepareNeighbours can tell scroll direction;
        // the current position is set first, which also restarts playback.
        pageSwitchHelper.setOnPageChangeListener(new PageSwitchHelper.OnPageChangeListener() {
            @Override
            public void onPageChanged(int oldPosition, int newPosition) {
                setCurrentPosition(newPosition);
                prepareNeighbours(oldPosition, newPosition);
            }
        });
        pageSwitchHelper.attachTo(recyclerView);
        recyclerView.setAdapter(cache);
        // Routes the three list outcomes: first load to onListLoaded, pull-to-refresh to
        // onListRefreshed and load-more to onListAppended.
        videoLoadHelper = new VideoLoadHelper(getActivity(), refreshLayout, recyclerView, new LoadCallback<VideoListData>() {
            @Override
            public void onRefreshResult(@NonNull VideoListData videoListData) {
                onListLoaded(videoListData);
            }

            @Override
            public void showLoading() {
                // Besides the default behaviour, the full-page status view shows a progress
                // indicator while loading.
                super.showLoading();
                if (statusView != null) {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.showProgress();
                }
            }

            @Override
            public void hideLoading() {
                super.hideLoading();
                if (statusView != null) {
                    statusView.setVisibility(View.GONE);
                }
            }

            // The error view appears only when the cache holds no data; with data it is hidden.
            @Override
            public void onError(Throwable throwable) {
                if (statusView != null) {
                    if (!cache.hasData()) {
                        statusView.getTvErrorContent().setText(getErrorMessage(throwable));
                        statusView.showError();
                        statusView.setVisibility(View.VISIBLE);
                    } else {
                        statusView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onRefreshedResult(@NonNull VideoListData videoListData) {
                onListRefreshed(videoListData);
            }

            @Override
            public void onRefreshError(Throwable throwable) {
            }

            @Override
            public void onRefreshFinished() {
            }

            @Override
            public void onAppendResult(@NonNull VideoListData videoListData) {
                onListAppended(videoListData);
            }

            @Override
            public void onLoadMoreError(Throwable throwable) {
            }

            @Override
            public void onLoadMoreFinished() {
            }
        });
    }

    /**
     * A null result (no input items) leaves the cache untouched. A non-null but empty list, for
     * example a page made only of ad entries without adId, empties the cache and shows no-content.
     * Otherwise position 0 is set after 100 ms and prepareNeighbours(0, 0) prepares neighbours on
     * both sides.
     */
    private void onListLoaded(VideoListData data) {
        List<VideoItem> videoItems = buildVideoItems(data);
        if (videoItems != null) {
            cache.replaceAll(videoItems);
            if (cache.size() == 0) {
                if (statusView != null) {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.showNoContent();
                }
            } else {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setCurrentPosition(0);
                        prepareNeighbours(0, 0);
                    }
                }, 100);
            }
        }
        updateEmptyState();
    }

    /**
     * Dropping the leading current items moves the item that was current to index 0; with current
     * 3, items 0 to 2 go. At 0 nothing is removed.
     */
    private void removeItemsBeforeCurrent() {
        int current = pageSwitchHelper.getCurrentPosition();
        if (current >= 1) {
            cache.removeRange(0, current);
        }
    }

    /**
     * New items are appended after the current one, so prepareNeighbours(0, 0) prepares
     * neighbours relative to index 0.
     */
    private void onListRefreshed(VideoListData videoListData) {
        // When the refresh brings no items nothing is removed, so the list the user is on stays
        // intact.
        List<VideoItem> videoItems = buildVideoItems(videoListData);
        if (videoItems != null) {
            removeItemsBeforeCurrent();
            cache.addAll(videoItems);
            prepareNeighbours(0, 0);
        }
        updateEmptyState();
    }

    /**
     * Trimming runs even when nothing was appended, keeping the cache within its cap.
     */
    private void onListAppended(VideoListData videoListData) {
        List<VideoItem> videoItems = buildVideoItems(videoListData);
        if (videoItems != null) {
            cache.addAll(videoItems);
        }
        trimToLimit();
        updateEmptyState();
    }

    /**
     * Shows the no-content state whenever the cache is empty; otherwise the status view is hidden,
     * which also clears an earlier loading or error state.
     */
    private void updateEmptyState() {
        if (cache.size() <= 0 && statusView != null) {
            statusView.setVisibility(View.VISIBLE);
            statusView.showNoContent();
        } else {
            statusView.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps at most the last 30 items; with 42 items the first 12 are removed.
     */
    private void trimToLimit() {
        if (cache.size() > 30) {
            cache.removeRange(0, cache.size() - 30);
        }
    }

    /**
     * Returns null rather than an empty list for null or empty input; callers treat null as
     * nothing to change. Entries of type 2 become AdItems only when they carry an adId and are
     * otherwise dropped; every other type becomes a VideoCardItem wired to the shared player.
     */
    private List<VideoItem> buildVideoItems(VideoListData data) {
        if (data != null && data.items != null && data.items.size() > 0) {
            final List<VideoItem> videoItems = new ArrayList<>();
            for (int i = 0, size = data.items.size(); i < size; i++) {
                LiveVideoModel video = data.items.get(i);
                // type 2 is an ad entry
                if (video.getVideoType() == 2) {
                    if (!TextUtils.isEmpty(video.adId)) {
                        videoItems.add(new AdItem(getActivity(), video, recyclerView, cache));
                    }
                    continue;
                }
                VideoCardItem item = new VideoCardItem(getActivity(), video);
                item.setListener(new VideoCardItem.CardListener() {
                    @Override
                    public void onLikeGesture(MotionEvent e) {
                        // The heart animation is drawn relative to videoView at the touch point of
                        // the gesture.
                        loveAnimView.playLikeAnimation(videoView, e);
                    }

                    @Override
                    public void onTogglePlay() {
                        if (playerHelper.isPlaying()) {
                            playerHelper.pause();
                        } else {
                            playerHelper.play();
                        }
                    }

                    @Override
                    public void onPlayRequested() {
                        // Starts only a paused player, so a repeated play request does not restart
                        // playback.
                        if (!playerHelper.isPlaying()) {
                            playerHelper.play();
                        }
                    }

                    @Override
                    public void onPauseRequested() {
                        if (playerHelper != null && playerHelper.isPlaying()) {
                            playerHelper.pause();
                        }
                    }
                });
                videoItems.add(item);
            }
            return videoItems;
        }
        return null;
    }

    /**
     * statusView must already be assigned by initViews, because its buttons are wired here before
     * the player is created.
     */
    private void initPlayer() {
        bindStatusView(statusView);
        createPlayer();
    }

    private void createPlayer() {
        playerHelper = new VideoPlayerHelper(getContext());
    }


    /**
     * The error button resumes the player when the cache has data and reloads the list when it
     * does not; the no-content button always reloads.
     */
    private void bindStatusView(LiveVideoStatusView view) {
        view.getBtnError().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With data the button resumes the player; with no data it reloads the list.
                if (cache.hasData()) {
                    if (playerHelper != null && !playerHelper.isPlaying()) {
                        playerHelper.resume();
                    }
                } else {
                    videoLoadHelper.load();
                }
            }
        });
        view.getBtnNoContent().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoLoadHelper.load();
            }
        });
    }


    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false so the key event is not reported as consumed here.
        return false;
    }


    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Every page change releases the shared player and starts the new item from scratch, after
     * preloading an ad at the new position.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        preloadAdAround();
        reloadCurrent();
    }

    private void preloadAdAround() {
        preloadAd(currentPosition);
    }

    /**
     * When both positions are equal, after a load or refresh, the next playable video is prepared
     * and then the previous one, the previous only if the next has a URL. Otherwise only the next
     * video in the scroll direction is prepared: old 3 and new 4 searches indices 5 and up, old 4
     * and new 3 searches 2 down to 0.
     */
    private void prepareNeighbours(int oldPosition, int newPosition) {
        preloadAroundTarget(oldPosition, newPosition);
        if (oldPosition == newPosition) {
            LiveVideoModel target = findVideoModel(newPosition, true);
            String url = getVideoUrl(target);
            if (!TextUtils.isEmpty(url)) {
                playerHelper.prepare(VideoUriUtils.toUri(url), new VideoInfoCallback(target));
                LiveVideoModel previous = findVideoModel(newPosition, false);
                String previousUrl = getVideoUrl(previous);
                if (!TextUtils.isEmpty(previousUrl)) {
                    playerHelper.prepare(VideoUriUtils.toUri(previousUrl), new VideoInfoCallback(previous));
                }
            }
        } else {
            LiveVideoModel target = findVideoModel(newPosition, oldPosition < newPosition);
            String url = getVideoUrl(target);
            if (!TextUtils.isEmpty(url)) {
                playerHelper.prepare(VideoUriUtils.toUri(url), new VideoInfoCallback(target));
            }
        }
    }

    /**
     * Equal positions count as forward. Ads are preloaded at the new position and one step further
     * in the scroll direction, for example 5 and 6 forward or 5 and 4 backward; preloadAd skips
     * out-of-range indices.
     */
    private void preloadAroundTarget(int oldPosition, int newPosition) {
        boolean forward = oldPosition <= newPosition;
        int preloadIndex = 0;
        int targetPreloadCount = 2;
        if (forward) {
            while (preloadIndex < targetPreloadCount) {
                preloadAd(newPosition + preloadIndex);
                preloadIndex++;
            }
        } else {
            while (preloadIndex < targetPreloadCount) {
                preloadAd(newPosition - preloadIndex);
                preloadIndex++;
            }
        }
    }


    /**
     * 预加载广告
     */
    private void preloadAd(int position) {
        // Only AdItems are handled. Because loaded is set before the task is handed to AdManager,
        // later calls for the same item return early and do not start another preload.
        if (position < cache.size() && position >= 0) {
            VideoItem currentItem = cache.get(position);
            if (currentItem != null && currentItem instanceof AdItem) {
                AdItem currentAdItem = (AdItem) currentItem;
                if (currentAdItem.loaded) {
                    return;
                }
                currentAdItem.loaded = true;
                AdManager.getInstance().preload(new AdPreloadTask(currentAdItem));
            }
        }
    }

    // finds the nearest playable video (type 1) after or before the given position
    private LiveVideoModel findVideoModel(int position, boolean next) {
        // Items with a null model and entries of any type other than 1 are skipped; null is
        // returned when the list end is reached in the search direction.
        if (next) {
            for (int i = position + 1; i >= 0; i++) {
                if (i >= cache.getItemCount()) {
                    break;
                }
                LiveVideoModel model = cache.get(i).getModel();
                if (model == null) {
                    continue;
                }
                int type = model.getVideoType();
                if (type == 1) {
                    return model;
                }
            }
            return null;
        }
        for (int i = position - 1; i >= 0; i--) {
            if (i >= cache.getItemCount()) {
                break;
            }
            LiveVideoModel model = cache.get(i).getModel();
            if (model == null) {
                continue;
            }
            int type = model.getVideoType();
            if (type == 1) {
                return model;
            }
        }
        return null;
    }

    /**
     * Yields null unless the entry is type 1 with a VideoModel; callers test with
     * TextUtils.isEmpty, which covers both null and empty URLs.
     */
    private String getVideoUrl(LiveVideoModel entry) {
        String url = null;
        if (entry != null && entry.getVideoType() == 1) {
            VideoModel info = entry.getVideoModel();
            if (info != null) {
                url = info.getUrl();
            }
        }
        return url;
    }

    /**
     * Releases whatever the shared player held before starting the current item, so the previous
     * source is not left loaded.
     */
    private void reloadCurrent() {
        if (playerHelper != null) {
            playerHelper.release();
        }
        startPlayback();
    }

    /**
     * While hidden, the start is only recorded in pendingResume. An out-of-range position or an
     * item without a model starts nothing and leaves the player as it was.
     */
    private void startPlayback() {
        if (!visibilityTracker.isVisible()) {
            pendingResume = true;
            return;
        }
        if (currentPosition < 0 || currentPosition >= cache.size()) {
            return;
        }
        VideoItem currentItem = cache.get(currentPosition);
        LiveVideoModel entry = currentItem.getModel();
        if (entry == null) {
            return;
        }
        VideoPlayerListener listener = new VideoPlayerListener() {
            private boolean ready = false;

            @Override
            public void onPause() {
                // A pause event while the fragment is detached or hidden pauses the shared player
                // explicitly.
                if (!isAdded() || !visibilityTracker.isVisible()) {
                    playerHelper.pause();
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onReady() {
                ready = true;
            }

            @Override
            public void onBuffering() {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onCompleted() {
                // Each completed playback is reported to PlayerService, looked up through
                // ServiceManager.
                ServiceManager.getService(PlayerService.class).onPlayCompleted();
            }

            @Override
            public void onError(int code, String message) {

            }

            @Override
            public void onFullscreenChanged(boolean isFullscreen) {

            }
        };
        // info may be null; the player is then started with a null Uri.
        VideoModel info = entry.getVideoModel();
        VideoPlayCallback callback = new VideoPlayCallback(listener, VideoModel.urlOf(info), entry) {

            @Override
            public void onProgress(long playDurationMs, String playUrl) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onVideoChanged(String videoTitle) {

            }
        };


        // The callback is installed before startPlay, so events from this start reach the listener
        // for this entry.
        playerHelper.setCallback(callback);
        Uri uri = info != null ? VideoUriUtils.toUri(info.getUrl()) : null;
        playerHelper.startPlay(uri, new VideoInfoCallback(entry));


        // Binding the player only to the card at currentPosition and unbinding it everywhere else
        // keeps the single player attached to one card at a time.
        for (int i = 0, size = cache.size(); i < size; i++) {
            VideoItem item = cache.get(i);
            if (item instanceof VideoCardItem) {
                if (i != currentPosition) {
                    ((VideoCardItem) item).unbindPlayer();
                } else {
                    ((VideoCardItem) item).bindPlayer(playerHelper);
                }
            }
        }
    }


    @NonNull
    private String getErrorMessage(Throwable throwable) {
        return App.get().getResources().getString(R.string.str_no_net_line1);
    }


}
