/*
 * Renders one game in a home feed card and drives its muted, looping preview video through one
 * shared player config. bind fills the icon, thumbnail, name, description and reward coin from a
 * GameFeedItem, sizes the image area from its card type, then resets playback. play, pause, reset
 * and stop move the PlayAction state, and play only schedules playRunnable after a random delay of
 * 300 to just under 600 ms. The runnable starts or resumes the video only if the state is still
 * PLAY when it fires. The player listener records progress in currentPosition and fades the icon
 * out on the first frame, while reset, stop and detaching restore the icon.
 */
package com.norvarel.game.words.home.feed;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norvarel.framework.core.utils.ScreenUtil;
import com.norvarel.game.words.R;
import com.norvarel.game.words.home.GameFeedItem;
import com.norvarel.game.words.home.model.RewardTaskModel;
import com.norvarel.open.qbase.videoplayer.QkVideoView;
import com.norvarel.open.qbase.videoplayer.config.PlayerConfig;
import com.norvarel.open.qbase.videoplayer.core.MediaPlayerListener;
import com.norvarel.open.qbase.videoplayer.utils.VideoUriUtils;

import java.util.Random;

import org.json.JSONObject;

/**
 * Feed card for one game: icon, thumbnail, name, description and an optional coin reward, plus a
 * muted, looping preview video. playAction makes repeated play, pause and reset calls no-ops. Until
 * bind gives the card its feedItem, play, pause and reset do nothing.
 */
public class GameCardView extends CardView {
    private ImageView iconView;
    private QkVideoView videoView;
    private ImageView thumbnailView;
    private TextView nameView;
    private TextView descView;
    private TextView coinView;
    private View bottomContainer;
    private View backgroundContainer;
    private GameFeedItem feedItem;
    /**
     * Display width in pixels, read once in initViews; every image height is derived from it.
     */
    private int screenWidth;
    private Random random = new Random();
    /**
     * Last requested playback action; play, pause and reset each return early when it already
     * holds their target state, and stop returns it to IDEL.
     */
    private PlayAction playAction = PlayAction.IDEL;
    /**
     * Position from the latest updatePlayDuration callback, or -1 before any progress and after
     * reset or stop; playRunnable resumes only when it is 0 or more.
     */
    private long currentPosition = -1;

    /**
     * Built once and shared by every card: no controls, looping, muted, with hardware decoding and
     * caching enabled.
     */
    private static PlayerConfig playerConfig = new PlayerConfig.Builder()
            .setPlayerType(1).setShowControls(false).setPageName("GameHomeCard").setAspectRatio(0).setLooping(true)
            .enableMute().enableHardwareDecode().enableCache().setScaleType(0).setDebug(false).build();


    public GameCardView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public GameCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GameCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates the layout into this card, looks up the child views, attaches the player listener
     * and gives the image area its first height; feedItem is still null here, so that height takes
     * the 3:4 branch.
     */
    private void initViews() {
        screenWidth = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        setCardElevation(ScreenUtil.dpToPx(getContext(), 2));
        setRadius(20);
        inflate(getContext(), getLayoutId(), this);
        iconView = findViewById(R.id.native_home_card_icon);
        videoView = findViewById(R.id.native_home_card_video);
        thumbnailView = findViewById(R.id.native_home_card_game_thumbnail);
        nameView = findViewById(R.id.native_home_card_game_name);
        descView = findViewById(R.id.native_home_card_game_desc);
        backgroundContainer = findViewById(R.id.background_container);
        bottomContainer = findViewById(R.id.bottom_container);
        coinView = findViewById(R.id.native_home_card_game_coin);
        // Measures and logs how long the player setup and first sizing take.
        long start = SystemClock.elapsedRealtime();
        initPlayerListener();
        setImageHeight(getImageHeight());
        Log.d("MyTimeConsumer", "initPlayer Cost " + (SystemClock.elapsedRealtime() - start));
    }

    /**
     * A subclass may return another layout, but it must still contain every id looked up in
     * initViews.
     */
    protected int getLayoutId() {
        return R.layout.native_home_game_card;
    }

    // Half of the screen width minus margins; cards of type 1 are square, others 3:4.
    private int getImageHeight() {
        // Example: with screenWidth 1080 and dpToPx(45f) returning 135, (1080 - 135) >> 1 = 472,
        // so a type-1 card gets 472 and any other card gets (int)(472 * 1.3333334) = 629.
        int imageHeight = feedItem != null && feedItem.getCardType() == 1 ?
                (screenWidth - ScreenUtil.dpToPx(45f)) >> 1
                : (int) (((screenWidth - ScreenUtil.dpToPx(45f)) >> 1) * 1.3333334f)
                ;
        return imageHeight;
    }

    private void setImageHeight(int height) {
        // Sizing is skipped when the layout has no background_container.
        if (backgroundContainer != null) {
            ViewGroup.LayoutParams params = backgroundContainer.getLayoutParams();
            params.height = height;
            backgroundContainer.setLayoutParams(params);
        }
    }

    /**
     * Must be called before play, pause or reset do anything. Because reset runs last, rebinding a
     * recycled card stops the previous item's video; on the first bind the state is still IDEL and
     * that reset does nothing.
     */
    public void bind(GameFeedItem feedItem) {
        this.feedItem = feedItem;
        // Restores full opacity in case the previous item's first frame faded the icon out.
        iconView.setAlpha(1.0f);
        // With no icon URL, a fixed remote image chosen by card type is loaded instead.
        if (TextUtils.isEmpty(feedItem.getIconUrl())) {
            if (feedItem.getCardType() == 1) {
                Glide.with(getContext()).load("http://static-oss.example/png/poster_201907221254.png").into(iconView);
            } else {
                Glide.with(getContext()).load("https://static-oss.example/png/201909280405.png").into(iconView);
            }
        } else {
            Glide.with(getContext()).applyDefaultRequestOptions(
                    new RequestOptions().placeholder(R.mipmap.img_load_palceholder_1)
            ).load(feedItem.getIconUrl()).into(iconView);

        }
        Glide.with(getContext()).load(feedItem.getThumbnailUrl()).into(thumbnailView);
        nameView.setText(feedItem.getName());
        if (TextUtils.isEmpty(feedItem.getDesc())) {
            descView.setText("大家都在玩");
        } else {
            descView.setText(feedItem.getDesc());
        }
        // The default grey is set on every bind so a recycled card does not keep the darker reward
        // colour.
        descView.setTextColor(0xffA4ABA9);
        if (feedItem.getRewardTask() != null) {
            RewardTaskModel rewardTaskModel = feedItem.getRewardTask();
            // A reward shows its coin amount, for example coin 50 becomes "+50"; a non-empty
            // reward description replaces the game description in a darker colour.
            coinView.setText("+" + rewardTaskModel.coin);
            coinView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(rewardTaskModel.desc)) {
                descView.setTextColor(0xff37403E);
                descView.setText(rewardTaskModel.desc);
            }
        } else {
            // INVISIBLE rather than GONE, so the coin slot still takes up space.
            coinView.setVisibility(View.INVISIBLE);
        }
        // Resized after feedItem is set because the height depends on its card type.
        setImageHeight(getImageHeight());
        reset();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only INVISIBLE pauses; GONE leaves playback as it is, and becoming visible again does
        // not restart it.
        if (View.INVISIBLE == visibility) {
            pause();
        }
    }

    public long getDelayTime() {
        // nextFloat is in [0, 1), so the delay is 300 to just under 600 ms; for example 0.5 gives
        // 450.
        return (long) (Math.abs(random.nextFloat()) * 300 + 300);
    }

    private enum PlayAction {
        IDEL,
        PLAY,
        PAUSE,
        RESET,
    }

    public void play() {
        if (feedItem == null) return; // never bound (e.g. the personal page's cover): nothing to play
        if (playAction != PlayAction.PLAY) {
            long start = SystemClock.elapsedRealtime();
            Log.d("MyMediaPlayer", "onPre Play Video " + feedItem.getVideoUrl());
            // Dropping any pending start first keeps at most one scheduled playRunnable.
            removeCallbacks(playRunnable);
            postDelayed(playRunnable, getDelayTime());
            playAction = PlayAction.PLAY;
            Log.d("MyTimeConsumer", "Play Action Cost " + (SystemClock.elapsedRealtime() - start));
        }
    }


    public void pause() {
        if (feedItem == null) return; // never bound (e.g. the personal page's cover): nothing to play
        if (playAction != PlayAction.PAUSE) {
            long start = SystemClock.elapsedRealtime();
            Log.d("MyMediaPlayer", "OnPause Video " + feedItem.getVideoUrl());
            // Cancels a start that has not fired yet, so a quick play then pause never starts the
            // video.
            removeCallbacks(playRunnable);
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            playAction = PlayAction.PAUSE;
            Log.d("MyTimeConsumer", "Pause Action Cost " + (SystemClock.elapsedRealtime() - start));
        }
    }

    public void reset() {
        if (feedItem == null) return; // never bound (e.g. the personal page's cover): nothing to play
        // Skipped when the state is IDEL, which holds before any play, pause or reset and after
        // stop.
        if (playAction != PlayAction.IDEL) {
            long start = SystemClock.elapsedRealtime();
            Log.d("MyMediaPlayer", "onReset Video " + feedItem.getVideoUrl());
            removeCallbacks(playRunnable);
            iconView.animate().cancel();
            iconView.setAlpha(1.0f);
            // Forgetting the position makes the next playRunnable start from the beginning instead
            // of resuming.
            currentPosition = -1;
            if (videoView.isPlaying()) {
                videoView.stop();
            }
            videoView.reset();
            // RESET rather than IDEL, so a second reset is a no-op but stop still destroys the
            // player.
            playAction = PlayAction.RESET;
            Log.d("MyTimeConsumer", "Reset Action Cost " + (SystemClock.elapsedRealtime() - start));
        }
    }

    public void stop() {
        // Runs even for an unbound card, so no pending start can fire after stop.
        removeCallbacks(playRunnable);
        if (playAction != PlayAction.IDEL) {
            // Releases the player entirely, unlike reset; since the state returns to IDEL, a
            // following reset is skipped.
            videoView.destroy();
            iconView.animate().cancel();
            iconView.setAlpha(1.0f);
            currentPosition = -1;
            playAction = PlayAction.IDEL;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops before the superclass detaches, so the player is released and no delayed start
        // stays queued.
        stop();
        super.onDetachedFromWindow();
    }

    // Resumes a paused video that has already played, otherwise starts it from the beginning.
    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            // Re-checks the state because pause, reset or stop may have run after play scheduled
            // this.
            if (playAction == PlayAction.PLAY) {
                removeCallbacks(this);
                // An empty video URL plays nothing, yet the state stays PLAY.
                if (!TextUtils.isEmpty(feedItem.getVideoUrl())) {
                    // Resumes only when progress was reported since the last reset or stop and the
                    // player is paused; otherwise it plays the URL from position 0.
                    if (currentPosition >= 0 && videoView.isPaused()) {
                        videoView.resume();
                    } else {
                        videoView.reset();
                        videoView.play(VideoUriUtils.toUri(feedItem.getVideoUrl()), 0L, true);
                    }
                }
            }
        }
    };


    private void initPlayerListener() {
        videoView.setPlayerConfig(playerConfig);
        videoView.addMediaPlayerListener(new MediaPlayerListener() {

            @Override
            public void onCompletion() {
                Log.d("MyMediaPlayer", "onCompletion ");
            }

            @Override
            public void onError(int errCode, String msg) {
                Log.d("MyMediaPlayer", "errCode " + errCode + ", msg " + msg);
            }

            @Override
            public void onFirstFrameStart() {
                Log.d("MyMediaPlayer", "onFirstFrameStart");
                // Fades from the icon to the video over 300 ms once the first frame shows; reset
                // and stop cancel this and restore alpha 1.
                iconView.setAlpha(1.0f);
                iconView.animate().alpha(0).setDuration(300).start();
            }

            @Override
            public void onPrepared() {
                Log.d("MyMediaPlayer", "onPrepared ");
            }

            @Override
            public void updatePlayDuration(long currentDuration, long totalDuration) {
                // Feeds currentPosition, which decides in playRunnable whether to resume or
                // restart.
                currentPosition = currentDuration;
                Log.d("MyMediaPlayer", "updatePlayDuration currentDuration " + currentDuration + "/" + totalDuration);
            }

            @Override
            public void startPrepare(Uri uri) {
                Log.d("MyMediaPlayer", "startPrepare " + uri);
            }

            @Override
            public void onBuffering(boolean buffering) {

            }

            @Override
            public void onVideoSizeChanged(int width, int height) {

            }

            @Override
            public void onLoadStart(int percent) {
                Log.d("MyMediaPlayer", "onLoadStart " + percent);
            }

            @Override
            public void onLoadEnd(int percent) {
                Log.d("MyMediaPlayer", "onLoadEnd " + percent);
            }

            @Override
            public void onMediaStart() {

            }

            @Override
            public void onMediaStop() {

            }

            @Override
            public void onMediaPause() {
                Log.d("MyMediaPlayer", "onMediaPause ");
            }

            @Override
            public void onFullScreenChanged(boolean fullScreen) {

            }

            @Override
            public void onReplay(boolean looper) {
                Log.d("MyMediaPlayer", "onReplay looper " + looper);
            }

            @Override
            public void onReport(JSONObject jsonObject) {

            }

            @Override
            public void onMediaRelease() {

            }

            @Override
            public void onMediaOnPause() {
                Log.d("MyMediaPlayer", "onMediaOnPause");
            }

            @Override
            public void onMediaOnResume() {
                Log.d("MyMediaPlayer", "onMediaOnResume");
            }

            @Override
            public void onBeforeInitPlayer() {
                Log.d("MyMediaPlayer", "onBeforeInitPlayer");
            }

        });

    }
}
