/*
 * Drives the overlay drawn on top of a video player. It inflates a layout holding a buffering bar,
 * a progress bar, a pause animation and a network-error panel, then shows or hides them as the
 * player reports preparing, buffering, playing, progress, pause, completion and errors. When
 * handed a MediaControl it registers itself as that control's MediaIntercept, so preparing and
 * playing can be refused while offline, and preparing can also be refused while canPlay is false.
 * canPlay is flipped by onActive and onInactive and read by interceptPrepare. Taps and gestures on
 * the panel, pause view and retry button go to a single GestureListener.
 */
package com.norvarel.game.words.main.live_video.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.norvarel.framework.core.utils.NetworkUtil;
import com.norvarel.framework.core.utils.ScreenUtil;
import com.norvarel.game.words.R;
import com.norvarel.game.words.main.live_video.gesture.PanelTouchListener;
import com.norvarel.game.words.main.live_video.view.ClipProgressBar;
import com.norvarel.open.qbase.videoplayer.core.BaseVideoController;
import com.norvarel.open.qbase.videoplayer.core.MediaControl;
import com.norvarel.open.qbase.videoplayer.core.MediaIntercept;
import com.norvarel.platform.log.Logger;
import com.norvarel.qukan.event.BusEvent;
import com.norvarel.framework.ui.toast.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoController extends BaseVideoController implements MediaIntercept {

    /**
     * Shown while preparing or buffering, and hidden again by buffering end or by the next
     * progress tick.
     */
    private ClipProgressBar bufferBar;
    private ProgressBar progressBar;
    private LottieAnimationView pauseView;
    private RelativeLayout controlPanel;
    private FrameLayout networkErrorView;
    /**
     * Single receiver of user input; reset clears it, so it must be set again after each reset.
     */
    private GestureListener gestureListener;
    private ViewGroup controlAttachView;
    private TextView noNetButton;
    private ImageView noNetImage;
    /**
     * Set once the player reports prepared and cleared by reset.
     */
    private boolean prepared;
    /**
     * Package-private flag, false between onInactive and the next onActive or reset; while false,
     * interceptPrepare blocks preparing.
     */
    boolean canPlay = true;
    private RelativeLayout progressLayout;

    @Override
    public boolean interceptAction(int source) {
        // Returning false means this controller never blocks an action through this hook.
        return false;
    }

    /**
     * Every callback below is skipped when no listener is set, so input arriving before
     * setGestureListener is dropped.
     */
    public interface GestureListener {
        void onPlayToggle();

        void onPanelTap();

        void onPanelTouch(MotionEvent event);

        void onRetry();
    }

    /**
     * Delegates to the two-argument constructor, which already inflates the views and sets
     * canPlay.
     */
    public VideoController(@NonNull Context context) {
        this(context, null);
        canPlay = true;
    }

    public VideoController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        canPlay = true;
        initViews();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // Inflating with attachToRoot true adds the layout to this view, which the findViewById
        // calls below rely on.
        LayoutInflater.from(getContext()).inflate(R.layout.short_video_control, this, true);
        pauseView = (LottieAnimationView) findViewById(R.id.imv_pause);
        controlPanel = (RelativeLayout) findViewById(R.id.fl_control_panel_container);
        bufferBar = (ClipProgressBar) findViewById(R.id.buffer_bar);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        networkErrorView = (FrameLayout) findViewById(R.id.network_error);
        noNetButton = (TextView) findViewById(R.id.tvNoNetBtn);
        noNetImage = (ImageView) findViewById(R.id.ivNoNet);
        progressLayout = (RelativeLayout) findViewById(R.id.video_progres_layout);

        noNetImage.setVisibility(View.VISIBLE);

        // PanelTouchListener separates taps from other gestures, and both are forwarded to the
        // listener.
        controlPanel.setOnTouchListener(new PanelTouchListener() {
            @Override
            public void onTap(View view, MotionEvent motionEvent) {
                if (gestureListener != null) gestureListener.onPanelTap();
            }

            @Override
            public void onGesture(View view, MotionEvent motionEvent) {
                if (gestureListener != null) gestureListener.onPanelTouch(motionEvent);
            }
        });
        pauseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gestureListener != null) gestureListener.onPlayToggle();
            }
        });
        noNetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gestureListener != null) gestureListener.onRetry();
            }
        });
    }

    // 设置底部进度的高度（默认底部不是推荐的时候设置）
    public void setNotRecommend(boolean isRecommend) {
        // The cast assumes the parent gives progressLayout margin-capable layout params. false
        // puts a 49 dp bottom margin under the bar, true removes it, and either way the layout is
        // made visible.
        MarginLayoutParams layoutParams = (MarginLayoutParams) progressLayout.getLayoutParams();
        if (!isRecommend) {
            layoutParams.setMargins(0, 0, 0, ScreenUtil.dpToPx(49.0F));
        } else {
            layoutParams.setMargins(0, 0, 0, 0);
        }
        progressLayout.setLayoutParams(layoutParams);
        progressLayout.setVisibility(View.VISIBLE);
    }

    private int pendingSeek = -1;

    @Override
    public void reset() {
        // Returns the overlay to its state before preparing so the controller can be reused.
        // progressLayout is not hidden here.
        canPlay = true;
        pendingSeek = -1;
        prepared = false;
        gestureListener = null;
        progressBar.setProgress(0);
        pauseView.setVisibility(GONE);
        networkErrorView.setVisibility(GONE);
        bufferBar.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }

    @Override
    public void onPrepareStart(Uri uri) {
        Logger.log("QkVideoView", "startPrepare");
        // While preparing, only the buffering bar is visible and any earlier network error is
        // cleared.
        bufferBar.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        networkErrorView.setVisibility(GONE);
    }

    @Override
    public void onPrepared() {
        bufferBar.setVisibility(GONE);
        prepared = true;
        // The bar is shown here only for videos longer than 10 * 1000. The same threshold gates
        // progress updates in onProgress.
        if (mediaControl.getDuration() > 10 * 1000) {
            progressBar.setVisibility(VISIBLE);
        }
        pauseView.setVisibility(GONE);
    }

    @Override
    public void onBufferingStart(int percent) {
        // The progress bar is hidden for every video while buffering, but onBufferingEnd brings it
        // back only for videos past the 10 * 1000 threshold.
        bufferBar.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
    }

    @Override
    public void onBufferingEnd(int source) {
        bufferBar.setVisibility(GONE);
        if (mediaControl.getDuration() > 10 * 1000) {
            progressBar.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onPlay() {
        pauseView.setVisibility(View.GONE);
        networkErrorView.setVisibility(GONE);
    }

    @Override
    public void onProgress(long position, long duration) {
        if (duration > 10 * 1000) {
            // The multiplication runs on longs before dividing, so short positions don't truncate
            // to 0. For example, position 15000 and duration 60000 give 1500000 / 60000 = 25.
            int progress = (int) ((position * 100) / duration);
            progressBar.setProgress(progress);
        }

        // Any progress tick hides the buffering bar, even when no buffering-end callback came
        // first.
        if (bufferBar.getVisibility() == View.VISIBLE)
            bufferBar.setVisibility(GONE);
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        // Forces a full bar, since the last progress tick can land below 100.
        progressBar.setProgress(100);
    }

    @Override
    public void onInactive() {
        canPlay = false;
    }

    @Override
    public void onPaused() {
        super.onPaused();
        pauseView.setVisibility(View.VISIBLE);
        pauseView.playAnimation();
    }

    @Override
    public void onActive() {
        canPlay = true;
        // Restarts the buffering bar's progress only when that bar is currently shown.
        if (bufferBar != null && bufferBar.getVisibility() == VISIBLE)
            bufferBar.scheduleProgress();
    }

    // Returns true to block preparing: when offline or while inactive
    @Override
    public boolean interceptPrepare(Uri uri) {
        Logger.log("QkVideoView", "startPrepare");
        // Connectivity is checked before canPlay, so being offline shows the error panel and toast
        // even when playback is allowed.
        if (!NetworkUtil.isNetworkConnected(getContext())) {
            networkErrorView.setVisibility(View.VISIBLE);
            ToastUtil.show(getResources().getString(R.string.network_fail));
            return true;
        } else if (canPlay) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean interceptPlay(Uri uri) {
        // Unlike interceptPrepare, this checks connectivity only and ignores canPlay.
        if (!NetworkUtil.isNetworkConnected(getContext())) {
            networkErrorView.setVisibility(View.VISIBLE);
            ToastUtil.show(getResources().getString(R.string.network_fail));
            return true;
        }
        return false;
    }

    @Override
    public ViewGroup getControlAttachView() {
        // Returns the view given to setControlAttachView, or null when none was set.
        if (controlAttachView != null)
            return controlAttachView;
        return null;
    }

    public void setControlAttachView(ViewGroup attachView) {
        controlAttachView = attachView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BusEvent event) {
    }

    @Override
    public void setMediaControl(MediaControl mediaControl) {
        super.setMediaControl(mediaControl);
        // From here on, the media control consults interceptPrepare and interceptPlay on this
        // controller.
        mediaControl.setMediaIntercept(this);
    }

    @Override
    public void onError(int what, String info) {
        super.onError(what, info);
        // Errors either stop playback and show the offline panel, or, when a connection exists,
        // only show a generic error toast.
        setIsUnConnectState(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach pairs with registering on attach, so the bus holds this view
        // only while it is in a window.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    private void setIsUnConnectState(boolean isCustomTip) {
        if (!NetworkUtil.isNetworkConnected(getContext())) {
            // mediaControl stays null until setMediaControl is called, hence the check.
            if (mediaControl != null) mediaControl.stop();
            networkErrorView.setVisibility(View.VISIBLE);
            ToastUtil.show(getResources().getString(R.string.network_fail));
        } else {
            ToastUtil.show(getResources().getString(R.string.video_error_msg));
        }
    }

    public void setGestureListener(GestureListener listener) {
        gestureListener = listener;
    }
}
