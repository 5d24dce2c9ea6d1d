/*
 * A full-screen vertical pager plays a list of author videos handed over through route params,
 * with ad pages mixed in. On create it reads the list, builds one item per model and fills the
 * adapter. It then scrolls to the start page and, 100 ms later, sets that page up. Each page
 * change stores currentPosition, preloads nearby ads, restarts the single VideoPlayerHelper for
 * the current card and binds it only there, then prepares the next video in the scroll direction.
 * Like and follow changes travel over EventBus back into the shared model list, and finish()
 * returns that list as the activity result.
 */
package com.norvarel.game.words.authorhome.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.norvarel.framework.annotation.Route;
import com.norvarel.framework.core.service.ServiceManager;
import com.norvarel.framework.router.support.RouteParams;
import com.norvarel.game.common.utils.StatusBarHelper;
import com.norvarel.game.words.R;
import com.norvarel.game.words.authorhome.AttentionEvent;
import com.norvarel.game.words.authorhome.LikeEvent;
import com.norvarel.game.words.base.ActivityDelegate;
import com.norvarel.game.words.util.ActivityUtils;
import com.norvarel.game.words.main.live_video.adapter.VideoItemCache;
import com.norvarel.game.words.main.live_video.ad.AdManager;
import com.norvarel.game.words.main.live_video.ad.AdPreloadTask;
import com.norvarel.game.words.main.live_video.item.AdItem;
import com.norvarel.game.words.main.live_video.item.VideoCardItem;
import com.norvarel.game.words.main.live_video.item.VideoItem;
import com.norvarel.game.words.main.live_video.callback.VideoInfoCallback;
import com.norvarel.game.words.main.live_video.helper.PageSwitchHelper;
import com.norvarel.game.words.main.live_video.helper.VideoPlayCallback;
import com.norvarel.game.words.main.live_video.helper.VideoPlayerHelper;
import com.norvarel.game.words.main.live_video.helper.VideoScrollConfig;
import com.norvarel.game.words.main.live_video.model.LiveVideoModel;
import com.norvarel.game.words.main.live_video.model.VideoModel;
import com.norvarel.game.words.main.live_video.view.LoveAnimView;
import com.norvarel.game.words.ui.BaseActivity;
import com.norvarel.open.qbase.player.PlayerService;
import com.norvarel.open.qbase.videoplayer.core.VideoPlayerListener;
import com.norvarel.open.qbase.videoplayer.utils.VideoUriUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route("/User/UserDetailPlayVideo")
public class AuthorVideoDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sent back with the updated model list from finish().
     */
    private static final int ACTIVITY_RESULT_CODE = 200;

    private RecyclerView recyclerView;
    /**
     * Holds one VideoItem per page; every position used by this class is an adapter position,
     * which can differ from the position in the incoming list.
     */
    private VideoItemCache adapter = new VideoItemCache();

    // 当前位置
    private int currentPosition = 0;
    // 暂时无法播放、需在恢复时重新播放的标记
    private boolean mNeedResume = false;
    private ImageView backView;
    private VideoPlayerHelper playerManager;
    private PageSwitchHelper scrollHelper;
    private LoveAnimView loveView;
    private View videoView;
    /**
     * Main-looper handler that runs the delayed start page setup; onDestroy() clears it.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 第一次onResume标记
     */
    private boolean firstResume = true;

    /**
     * The same list is passed to buildItems(), so the card callbacks and the event handlers edit
     * the models the items were built from.
     */
    private List<LiveVideoModel> videoList;
    private boolean fromAttention = false;
    /**
     * Adapter position of the first page shown; buildItems() shifts it down for each dropped ad
     * before it.
     */
    private int startPosition;
    private boolean fromMine = false;

    @Override
    protected ActivityDelegate createPresenter() {
        return null;
    }

    @Override
    protected void onPostCreate() {
        StatusBarHelper.setStatusBarColor(this, Color.TRANSPARENT, null);
    }

    @Override
    protected void onPrepareViews() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parameters are read before the views, and initViews() runs before initData().
        // buildItems() hands recyclerView to each AdItem, and loadVideoList() scrolls it, so both
        // need the views to exist.
        readIntentParams();
        setContentView(R.layout.activity_author_video_detail);
        initViews();
        bindListeners();
        initData();
        registerEventBus();
    }

    private void readIntentParams() {
        videoList = new ArrayList<>();

        if (getIntent() != null) {
            RouteParams params = RouteParams.getInstance(getIntent());
            videoList = (List<LiveVideoModel>) params.getObject("author_info_video_list");//视频列表信息
            startPosition = params.getInt("author_info_video_position", 0);//开始看的位置
            fromAttention = params.getBoolean("is_from_attention", false);
            fromMine = params.getBoolean("is_from_mine", false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Also when the system destroys the screen without finish(): the delayed start page setup
        // must not start a player, and the player goes with its prepared neighbours.
        handler.removeCallbacksAndMessages(null);
        if (playerManager != null) {
            playerManager.getPlayerView().destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume is skipped because the delayed runnable from loadVideoList() starts the
        // first video.
        if (firstResume) {
            firstResume = false;
            return;
        }
        if (mNeedResume) {
            mNeedResume = false;
            playCurrentItem();
        }
        // This also returns on an empty adapter, where any position fails the check.
        if (currentPosition < 0 || currentPosition >= adapter.size()) {
            return;
        }
        VideoItem item = adapter.get(currentPosition);
        if (item instanceof VideoCardItem) {
            // A ready card resumes the current player; otherwise the player is released and the
            // current item is started again.
            if (((VideoCardItem) item).isReady()) {
                playerManager.play();
            } else {
                updatePlayback();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playerManager != null) {
            playerManager.pause();
        }
        // Besides the shared player, every ready card pauses its own playback.
        for (int i = 0; i < adapter.size(); i++) {
            VideoItem item = adapter.get(i);
            if (item instanceof VideoCardItem) {
                if (((VideoCardItem) item).isReady()) {
                    ((VideoCardItem) item).pausePlayback();
                }
            }
        }
    }

    private void initViews() {
        backView = findViewById(R.id.video_deatil_back);
        recyclerView = findViewById(R.id.video_detail_recyclerview);
        loveView = findViewById(R.id.video_detail_loveView);
        videoView = findViewById(R.id.video_detail_video_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // With change animations off, the notifyDataSetChanged() calls from like and follow
        // updates rebind the rows without a cross-fade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        scrollHelper = new PageSwitchHelper(new VideoScrollConfig());
        // Each settled page first becomes the current page and starts playing, then ads and the
        // next video are preloaded around it.
        scrollHelper.setOnPageChangeListener(new PageSwitchHelper.OnPageChangeListener() {
            @Override
            public void onPageChanged(int prePosition, int newPosition) {
                setupPageInternal(newPosition);
                AuthorVideoDetailActivity.this.onPageChanged(prePosition, newPosition);
            }
        });
        scrollHelper.attachTo(recyclerView);
        recyclerView.setAdapter(adapter);
    }

    private void bindListeners() {
        backView.setOnClickListener(this);
    }

    private void initData() {
        initPlayerManager();
        loadVideoList();
    }

    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void loadVideoList() {
        // buildItems() returns null for an empty list, and then nothing is shown or played.
        List<VideoItem> items = buildItems(videoList);
        if (items != null) {
            adapter.replaceAll(items);
            recyclerView.scrollToPosition(startPosition);
            // This runnable is removed in onDestroy() if it has not run yet, so a destroyed screen
            // never starts playback from it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setupPageInternal(startPosition);
                    // Equal positions select the branch in onPageChanged() that preloads in both
                    // directions, around the start page.
                    onPageChanged(startPosition, startPosition);
                }
            }, 100);
        }
    }

    @Override
    public void finish() {
        //释放播放器
        List<LiveVideoModel> list = new ArrayList<>();
        for (int i = 0; i < adapter.size(); i++) {
            list.add(adapter.get(i).getModel());
            VideoItem item = adapter.get(i);
            if (item instanceof VideoCardItem) {
                ((VideoCardItem) item).unbindPlayer();
            }

        }
        Intent intent = new Intent();
        // The list goes back under the same key it arrived with; the cast holds because the list
        // was created as an ArrayList.
        intent.putParcelableArrayListExtra("author_info_video_list", (ArrayList<? extends Parcelable>) list);
        setResult(ACTIVITY_RESULT_CODE, intent);
        playerManager.release();
        super.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAttentionEvent(AttentionEvent event) {
        // Events only apply when the screen was opened from attention, and events flagged
        // skipRefresh are ignored.
        if (event == null || !fromAttention) return;
        if (event.skipRefresh) return;
        // Every model of that author is updated, since one author can own several of the listed
        // videos.
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).getAuthorId().equals(event.authorId)) {
                // Set from the event, so an event for a follow already applied here keeps it.
                videoList.get(i).setHasFocus(event.followed);
            }
        }
        adapter.notifyDataSetChanged();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeEvent(LikeEvent event) {
        if (event == null || !fromAttention) return;
        for (int i = 0; i < videoList.size(); i++) {
            // Models are matched by video id, and both the count and the liked flag are taken from
            // the event.
            if (videoList.get(i).getVideoId().equals(event.videoId)) {
                videoList.get(i).setVoteUpCount(event.likeCount);
                videoList.get(i).setHasVote(event.liked);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private List<VideoItem> buildItems(final List<LiveVideoModel> models) {
        List<VideoItem> items = null;
        // An empty input yields null rather than an empty list, and loadVideoList() checks for
        // that.
        if (models.size() > 0) {
            items = new ArrayList<>();
            int size = models.size();
            for (int i = 0; i < size; i++) {
                LiveVideoModel model = models.get(i);
                // Type 2 items are ads. Ads without an adId are dropped, so adapter positions can
                // differ from positions in the input list; startPosition is kept on the same video.
                if (model.getVideoType() == 2) {
                    // Example: with startPosition 3 and input [ad without id, v1, v2, v3], the ad
                    // is dropped while items is empty (0 < 3), so startPosition becomes 2. The
                    // result is [v1, v2, v3], and position 2 is still v3. A dropped ad at or after
                    // the start page leaves startPosition unchanged.
                    if (TextUtils.isEmpty(model.adId)) {
                        // An ad dropped before the start page moves the start page up one place.
                        if (items.size() < startPosition) startPosition--;
                        continue;
                    }
                    // Ad items receive the list and adapter, in addition to the model.
                    AdItem ad = new AdItem(AuthorVideoDetailActivity.this, model, recyclerView, adapter);
                    items.add(ad);
                    continue;
                }
                final VideoCardItem cardItem = new VideoCardItem(AuthorVideoDetailActivity.this, model);
                // Both origin flags are handed to each card so it can adapt its own behaviour to
                // where the screen was opened from.
                cardItem.setFromAttention(fromAttention);
                cardItem.setFromMine(fromMine);
                cardItem.setCallback(new VideoCardItem.Callback() {
                    @Override
                    public void onFinish() {
                        finish();
                    }

                    @Override
                    public void onLike(String videoId, boolean hasVote, int voteUpCount, boolean skipRefresh) {
                        // The skipRefresh argument is not passed into the event. While registered,
                        // this activity also receives the event in onLikeEvent().
                        EventBus.getDefault().post(new LikeEvent(videoId, hasVote, voteUpCount));
                    }

                    @Override
                    public void onAttention(final String authorId, final boolean followed, final boolean skipRefresh) {
                        // After 1000 ms, on the looper of the calling thread, every model of the
                        // author gets the new follow state. The pages are then redrawn and an
                        // AttentionEvent is posted, and onAttentionEvent() handles it here too
                        // unless it carries skipRefresh.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < models.size(); i++) {
                                    if (models.get(i).getAuthorId().equals(authorId)) {
                                        models.get(i).setHasFocus(followed);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                EventBus.getDefault().post(new AttentionEvent(authorId, followed, false, skipRefresh));
                            }
                        }, 1000);

                    }
                });
                cardItem.setListener(new VideoCardItem.CardListener() {
                    @Override
                    public void onLikeGesture(MotionEvent event) {
                        // The heart animation is drawn over the video view at the touch point of
                        // the gesture.
                        loveView.playLikeAnimation(videoView, event);
                    }


                    @Override
                    public void onTogglePlay() {
                        // A tap toggles the shared player between playing and paused.
                        if (playerManager.isPlaying()) {
                            playerManager.pause();
                        } else {
                            playerManager.play();
                        }

                    }

                    @Override
                    public void onPlayRequested() {
                        // A play request only starts the player when it is not already playing.
                        if (!playerManager.isPlaying()) {
                            playerManager.play();
                        }
                    }

                    @Override
                    public void onPauseRequested() {
                        // When the card is hidden while its video plays, playback pauses.
                        if (playerManager != null && playerManager.isPlaying()) {
                            playerManager.pause();
                        }
                    }
                });
                items.add(cardItem);
            }
        }
        return items;
    }

    private void initPlayerManager() {
        playerManager = new VideoPlayerHelper(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_deatil_back: {
                finish();
                break;
            }
            default:
                break;
        }
    }

    public void setupPageInternal(int position) {
        // The position is stored first, because preloadCurrent() and updatePlayback() both read
        // currentPosition.
        currentPosition = position;

        preloadCurrent();//预加载广告

        updatePlayback();
    }

    private void preloadCurrent() {
        preloadAdAt(currentPosition);
    }

    /**
     * Ads near the page are preloaded first, then the next video in the scroll direction is
     * prepared. Example: moving from 2 to 3 counts as forward, so the first type 1 model after
     * position 3 is prepared. Moving from 3 to 2 uses the first one before position 2 instead.
     */
    private void onPageChanged(int prePosition, int newPosition) {

        // 预加载
        preloadNeighbors(prePosition, newPosition);

        // 如果滑动后位置不变，预加载前后相邻的视频
        if (prePosition == newPosition) {
            // For a page that did not change, the next and the previous video are preloaded,
            // each one that has a URL.
            LiveVideoModel model = findVideoModel(newPosition, true);
            String url = getVideoUrl(model);
            if (!TextUtils.isEmpty(url)) {
                Uri uri = VideoUriUtils.toUri(url);
                playerManager.prepare(uri, new VideoInfoCallback(model));
            }

            model = findVideoModel(newPosition, false);
            url = getVideoUrl(model);
            if (!TextUtils.isEmpty(url)) {
                Uri uri = VideoUriUtils.toUri(url);
                playerManager.prepare(uri, new VideoInfoCallback(model));
            }
        } else {
            LiveVideoModel model = findVideoModel(newPosition, prePosition < newPosition);
            String url = getVideoUrl(model);
            if (!TextUtils.isEmpty(url)) {
                Uri uri = VideoUriUtils.toUri(url);
                playerManager.prepare(uri, new VideoInfoCallback(model));
            }
        }
    }


    private void preloadNeighbors(int preposition, int newposition) {
        // 先只取2个item
        int preload_step = 2;
        if (preposition <= newposition) {
            // forward
            for (int i = 0; i < preload_step; i++) {
                preloadAdAt(newposition + i);
            }
        } else {
            // backward
            for (int i = 0; i < preload_step; i++) {
                preloadAdAt(newposition - i);
            }
        }
    }

    private void preloadAdAt(int position) {
        // Positions outside the adapter, such as -1 or size, are ignored, so callers may pass
        // neighbours without checking bounds.
        if (position >= adapter.size() || position < 0) {
            return;
        }
        VideoItem item = adapter.get(position);
        if (item == null || !(item instanceof AdItem)) return;
        AdItem adItem = (AdItem) item;
        // The flag is set before the task is queued, so each ad item is handed to AdManager at
        // most once, however often its page is visited.
        if (adItem.loaded) return;
        adItem.loaded = true;
        AdManager.getInstance().preload(new AdPreloadTask(adItem));
    }

    /**
     * The scan starts at the neighbour and walks outward, skipping items whose model is null or
     * not of type 1, such as ads. It returns null when it reaches either end.
     */
    private LiveVideoModel findVideoModel(int position, boolean forward) {
        if (forward) {
            for (int i = position + 1; i >= 0 && i < adapter.getItemCount(); i++) {
                VideoItem item = adapter.get(i);
                LiveVideoModel model = item.getModel();
                if (model != null && model.getVideoType() == 1) {
                    return model;
                }
            }
        } else {
            for (int i = position - 1; i >= 0 && i < adapter.getItemCount(); i--) {
                VideoItem item = adapter.get(i);
                LiveVideoModel model = item.getModel();
                if (model != null && model.getVideoType() == 1) {
                    return model;
                }
            }
        }
        return null;
    }

    /**
     * Only type 1 models with a VideoModel give a URL, and that URL may still be empty. Callers
     * skip preparing the video in that case.
     */
    private String getVideoUrl(LiveVideoModel model) {
        String url = null;
        if (model == null) {
            return null;
        }
        if (model.getVideoType() == 1) {
            VideoModel videoModel = model.getVideoModel();
            if (videoModel != null) {
                url = videoModel.getUrl();
            }
        }
        return url;
    }

    private void updatePlayback() {
        // Each page setup begins from a released player, so the previous page's video stops before
        // the new one starts.
        if (playerManager != null) {
            playerManager.release();
        }
        playCurrentItem();
    }

    private void playCurrentItem() {
        // When playback is not allowed right now, the flag makes the next onResume() start this
        // item.
        if (!ActivityUtils.canPlay()) {
            mNeedResume = true;
            return;
        }
        if (currentPosition < 0 || currentPosition >= adapter.size()) {
            return;
        }
        VideoItem item = adapter.get(currentPosition);
        LiveVideoModel model = item.getModel();
        if (model != null) {
            final VideoPlayerListener listener = new VideoPlayerListener() {

                private boolean started = false;

                // If playback became disallowed by the time the video is ready, it is paused at
                // once instead of running.
                @Override
                public void onReady() {
                    if (!ActivityUtils.canPlay()) {
                        playerManager.pause();
                    }
                }

                @Override
                public void onBuffering() {
                }

                @Override
                public void onStart() {
                    started = true;
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                }

                @Override
                public void onError(int code, String message) {
                    // Any player error is reported to the PlayerService obtained from
                    // ServiceManager.
                    ServiceManager.getService(PlayerService.class).reportPlayError();
                }

                @Override
                public void onCompleted() {
                }
            };
            VideoModel videoModel = model.getVideoModel();
            // The callback is installed before startPlay(), together with this model and its URL.
            playerManager.setCallback(new VideoPlayCallback(listener, VideoModel.urlOf(videoModel), model) {
                @Override
                public void onVideoChanged(String videoTitle) {
                }

                @Override
                public void onProgress(long playDurationMs, String playUrl) {
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                }
            });

            Uri uri = null;
            // Without a VideoModel, startPlay() is still called, with a null URI.
            if (videoModel != null) {
                uri = VideoUriUtils.toUri(videoModel.getUrl());
            }
            playerManager.startPlay(uri, new VideoInfoCallback(model));
            int count = adapter.size();
            // Only the current card is bound to the shared player; every other card is unbound.
            // This also holds when the list has a single card.
            for (int i = 0; i < count; i++) {
                VideoItem videoItem = adapter.get(i);
                if (videoItem instanceof VideoCardItem) {
                    if (i != currentPosition) {
                        ((VideoCardItem) videoItem).unbindPlayer();
                    } else {
                        ((VideoCardItem) videoItem).bindPlayer(playerManager);
                    }
                }
            }
        }
    }

    @Override
    public Context getContext() {
        // Callers get the application context, not this activity.
        return getApplicationContext();
    }
}
