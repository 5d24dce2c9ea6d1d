/*
 * Shows one search result as a card with a cover image over a video player, a title, an icon, a
 * subtitle or task row, and a download tag. bindModel fills the card from a SearchItem and resets
 * playback. startPlay, pausePlay and resetPlay drive a PlayAction state that decides whether the
 * delayed play runnable may start the video. onMeasure sizes the media area from the video's
 * aspect ratio plus a fixed 58 dp strip, and the cover fades out once playback progresses and back
 * in on pause.
 */
package com.norvarel.game.words.search;

import android.annotation.SuppressLint;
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
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvarel.game.words.R;
import com.norvarel.game.words.util.ActivityUtils;
import com.norvarel.game.words.request.model.SearchItem;
import com.norvarel.game.words.view.NetImageView;
import com.norvarel.open.qbase.videoplayer.QkVideoView;
import com.norvarel.open.qbase.videoplayer.config.PlayerConfig;
import com.norvarel.open.qbase.videoplayer.core.MediaPlayerListener;
import com.norvarel.open.qbase.videoplayer.utils.VideoUriUtils;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import org.json.JSONObject;

public class ViewSearchRecommend extends CardView {
    /**
     * Static, so every card shares one player configuration, built once when the class is loaded.
     */
    private static PlayerConfig playerConfig = new PlayerConfig.Builder()
            .setPlayerType(1)
            .setLooping(false)
            .setPageName("GameHomeCard")
            .setSkinType(0)
            .disableTitle()
            .disableGesture()
            .setRotatePanelEnabled(false)
            .enableMarquee()
            .enableMute()
            .enableBackButton()
            .setBrightnessEnabled(false)
            .build();
    private SearchItem model;
    private ImageView coverImage;
    private QkVideoView videoView;
    private View btContainer;
    private View bgContainer;
    /**
     * Starts as IDEL so resetPlay on the first bind does nothing; later values are PLAY, PAUSE and
     * RESET.
     */
    private PlayAction playAction = PlayAction.IDEL;
    private String videoUrl;
    /**
     * This size is used until bindModel supplies the video's own size; 330 by 330 gives a square
     * media area.
     */
    private float videoHeight = 330f;
    private float videoWidth = 330f;
    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("MyMediaPlayer", "OnPlay Video " + videoUrl);
            // Runs 600 ms after startPlay, and the check skips playback if pausePlay or resetPlay
            // changed playAction in the meantime.
            if(playAction == PlayAction.PLAY) {
                removeCallbacks(this);
                videoView.setVideoUri(VideoUriUtils.toUri(videoUrl));//设置视频地址
                videoView.play();
            }
        }
    };

    public ViewSearchRecommend(@NonNull Context context) {
        super(context);
        init();
    }

    public ViewSearchRecommend(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewSearchRecommend(@NonNull Context context, @Nullable AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = getMeasuredWidth();
        // A width of 0 or 1 falls back to the parent's measured width; if the parent is not a
        // View, the small value is kept.
        if(measuredWidth <= 1) {
            ViewParent parent = getParent();
            if(parent instanceof View) {
                measuredWidth = ((View) parent).getMeasuredWidth();
            }
        }

        // A zero dimension from the model would give a ratio of 0, infinity or NaN, so both sides
        // fall back to 330.
        if(videoWidth == 0 || videoHeight ==0) {
            videoWidth = 330f;
            videoHeight = 330f;
        }
        // The ratio is clamped to [9/16, 16/9]. A 2000x500 video gives 0.25, clamped to 0.5625;
        // the 330x330 default gives 1.
        float ratio = videoHeight / videoWidth;
        ratio = ratio > 16/9f ? 16/9f : ratio;
        ratio = ratio < 9/16f ? 9/16f : ratio;

        int buttonHeight = DensityUtil.dp2px(58);
        // With a width of 900 and a ratio of 16/9 the media area is 1600 tall, and the card adds
        // dp2px(58) to that.
        int measuredHeight = (int) (ratio * measuredWidth);

        // Both containers are measured again with exact sizes after super.onMeasure, and
        // setMeasuredDimension replaces the size super computed, so the layout's own heights do
        // not set the card size.
        bgContainer.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
        btContainer.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(measuredWidth, measuredHeight + buttonHeight);
    }

    private void init() {
        setCardElevation(10);
        setRadius(20);
        inflate(getContext(), R.layout.item_search_recommend, this);

        bgContainer = findViewById(R.id.bg_container);
        btContainer = findViewById(R.id.bt_container);
        coverImage = findViewById(R.id.img_cover);
        videoView = findViewById(R.id.video_player);

        // Only the cover image handles taps; it passes the model from the last bindModel, which is
        // null if it is tapped before binding.
        findViewById(R.id.img_cover).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchGameHelper.handleClick(view.getContext(), model);
            }
        });

        initPlayer();
    }

    @SuppressLint("SetTextI18n")
    public void bindModel(SearchItem model) {
        this.model = model;

        // The URL and size are kept for playRunnable and onMeasure.
        videoUrl = model.getVideoUrl();
        videoHeight = model.getVideoHeight();
        videoWidth = model.getVideoWidth();

        Glide.with(getContext()).load(model.getCoverUrl())
                .into(coverImage);
        ViewSearchDownloadTag downloadView = findViewById(R.id.tv_down);

        ((NetImageView) findViewById(R.id.img_icon))
                .loadImage(model.getIconUrl(), 8);
        ActivityUtils.setText((TextView) findViewById(R.id.tv_title), model.getTitle());
        TextView subTitle = findViewById(R.id.tv_desc);
        // Web games never show the download tag. A task with a positive coin reward replaces the
        // subtitle with the task name and +coin; for example, a reward of 50 shows +50.
        if(model.isWebGame()) {
            if(model.getTask() != null && model.getTask().getCoin() > 0) {
                subTitle.setVisibility(View.GONE);
                findViewById(R.id.ll_task).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_task)).setText(model.getTask().getName());
                ((TextView) findViewById(R.id.tv_coin)).setText("+" + model.getTask().getCoin());
            } else {
                findViewById(R.id.ll_task).setVisibility(View.GONE);
                subTitle.setVisibility(View.VISIBLE);
                // An empty or null description falls back to the fixed 大家都在玩 text, the same rule
                // the non-web branch uses.
                if (TextUtils.isEmpty(model.getDescription())){
                    subTitle.setText("大家都在玩");
                }else {
                    subTitle.setText(model.getDescription());
                }

            }
            downloadView.setVisibility(View.GONE);
            // Paused so the hidden tag stops polling the download state for a model it no longer
            // shows.
            downloadView.pause();
        } else {
            findViewById(R.id.ll_task).setVisibility(View.GONE);
            subTitle.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(model.getDescription())){
                subTitle.setText("大家都在玩");
            }else {
                subTitle.setText(model.getDescription());
            }

            downloadView.setVisibility(View.VISIBLE);
            // setDownloadInfo stores the model and may load it at once. resume() then clears
            // paused and queues the polling loop, which would otherwise wait for the tag's next
            // attach.
            downloadView.setDownloadInfo(model);
            downloadView.resume();
        }

        // Clears any video from the previous model so a card bound to a new model does not keep
        // showing the old video.
        resetPlay();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only INVISIBLE pauses playback; GONE and VISIBLE leave it as it is.
        if(View.INVISIBLE == visibility) {
            pausePlay();
        }
    }

    public void startPlay() {
        // Repeated calls while already PLAY do nothing, so the 600 ms delay is not restarted; any
        // earlier pending runnable is removed before the new one is posted.
        if(playAction != PlayAction.PLAY) {
            long startTime = SystemClock.elapsedRealtime();
            Log.d("MyMediaPlayer", "onPre Play Video " + videoUrl);
            removeCallbacks(playRunnable);
            postDelayed(playRunnable, 600);
            playAction = PlayAction.PLAY;
            Log.d("MyTimeConsumer", "Play Action Cost " + (SystemClock.elapsedRealtime() - startTime));
        }
    }

    public void pausePlay() {
        // This also runs from IDEL or RESET, since only PAUSE is skipped.
        if(playAction != PlayAction.PAUSE) {
            long startTime = SystemClock.elapsedRealtime();
            Log.d("MyMediaPlayer", "OnPause Video " + videoUrl);
            removeCallbacks(playRunnable);
            // Unlike resetPlay, the cover fades back over 300 ms instead of snapping to full
            // opacity.
            coverImage.animate().alpha(1f).setDuration(300).start();
            if(videoView.isPlaying()) {
                videoView.pause();
            }
            playAction = PlayAction.PAUSE;
            Log.d("MyTimeConsumer", "Pause Action Cost " + (SystemClock.elapsedRealtime() - startTime));
        }
    }

    public void resetPlay() {
        // Does nothing before the first startPlay or pausePlay, so the first bindModel leaves the
        // fresh player alone. After a reset, startPlay works again because RESET is not PLAY.
        if(playAction != PlayAction.IDEL) {
            long startTime = SystemClock.elapsedRealtime();
            Log.d("MyMediaPlayer", "onReset Video " + videoUrl);
            removeCallbacks(playRunnable);
            coverImage.setAlpha(1f);
            videoView.reset();
            playAction = PlayAction.RESET;
            Log.d("MyTimeConsumer", "Reset Action Cost " + (SystemClock.elapsedRealtime() - startTime));
        }
    }

    private void initPlayer() {
        videoView.setPlayerConfig(playerConfig);//设置 播放器配置
        videoView.addMediaPlayerListener(new MediaPlayerListener() {
            @Override
            public void onBeforeInitPlayer() {
                Log.d("MyMediaPlayer", "onBeforeInitPlayer");
            }

            @Override
            public void onError(int errCode, String msg) {
                Log.d("MyMediaPlayer", "errCode " + errCode + ", msg " + msg);
            }

            @Override
            public void onMediaOnPause() {
                Log.d("MyMediaPlayer", "onMediaOnPause");
            }

            @Override
            public void updatePlayDuration(long currentDuration, long totalDuration) {
                // The cover fades out only once playback has moved past 0 and the cover is not
                // already transparent, so it keeps covering the player until the video is actually
                // playing.
                if(coverImage != null && currentDuration > 0 &&
                        coverImage.getAlpha() > 0) {
                    coverImage.animate().alpha(0).setDuration(300).start();
                }
                Log.d("MyMediaPlayer", "updatePlayDuration currentDuration "
                        + currentDuration + "/" + totalDuration);
            }

            @Override
            public void onMediaStop() {
            }

            @Override
            public void onPrepared() {
                Log.d("MyMediaPlayer", "onPrepared ");
            }

            @Override
            public void onMediaStart() {
            }

            @Override
            public void startPrepare(Uri uri) {
                Log.d("MyMediaPlayer", "startPrepare " + uri);
            }

            @Override
            public void onPauseStateChanged(boolean isPaused) {
            }

            @Override
            public void onMediaOnResume() {
                Log.d("MyMediaPlayer", "onMediaOnResume");
            }

            @Override
            public void onReplay(boolean looper) {
                Log.d("MyMediaPlayer", "onReplay looper " + looper);
            }

            @Override
            public void onCompletion() {
                Log.d("MyMediaPlayer", "onCompletion ");
            }

            @Override
            public void onMediaRelease() {
            }

            @Override
            public void onLayoutChanged(int position, int layoutType) {
            }

            @Override
            public void onClarityInfo(JSONObject clarityInfo) {
            }

            @Override
            public void onLoadStart(int percent) {
                Log.d("MyMediaPlayer", "onLoadStart "+ percent);
            }

            @Override
            public void onLoadEnd(int percent) {
                Log.d("MyMediaPlayer", "onLoadEnd "+ percent);
            }

            @Override
            public void onFirstFrameStart() {
                Log.d("MyMediaPlayer", "onFirstFrameStart");
            }

            @Override
            public void onMediaPause() {
                Log.d("MyMediaPlayer", "onMediaPause ");
            }

            @Override
            public void onPlayStateChanged(boolean isPlaying) {
            }
        });
    }

    /**
     * This is the playback intent checked by playRunnable and the three play methods; IDEL is only
     * the starting value and is never assigned again.
     */
    private enum PlayAction {
        IDEL, PLAY, PAUSE, RESET
    }
}
