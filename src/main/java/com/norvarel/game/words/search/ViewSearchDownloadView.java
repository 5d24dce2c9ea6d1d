/*
 * Base for views that show the download status of one SearchItem and keep it current by polling.
 * Constructing a subclass inflates its layout and calls initViews. setDownloadInfo stores the
 * model and starts a load on a background executor; the load builds a UiState and posts it to a
 * handler, which calls updateState on the thread that created the view. Each load schedules the
 * next one 200 ms later, until pause(), a null model or an empty download URL stops the loop.
 */
package com.norvarel.game.words.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.norvarel.game.words.main.live_video.downloader.DownloadMaper;
import com.norvarel.game.words.request.model.SearchItem;
import com.norvarel.qu.open.single.task.Callable;
import com.norvarel.qu.open.single.task.Task;

public abstract class ViewSearchDownloadView extends RelativeLayout {

    /**
     * This is a snapshot built by one poll. Its fields are written only inside loadDownloadState,
     * before it is posted, and subclasses only read it.
     */
    public static class UiState {
        private boolean installed;
        private boolean downloaded;
        private int progress;
        private DownloadState state;

        public boolean getInstalled() {
            return installed;
        }

        public boolean getDownloaded() {
            return downloaded;
        }

        public int getProgress() {
            return progress;
        }

        public DownloadState getState() {
            return state;
        }
    }

    public enum DownloadState {
        Start,
        Downloading,
        Pause,
        Fail,
        Success,
        Wait,
        PreStart,
        Unknown
    }

    private SearchItem model;

    /**
     * paused is true while polling is stopped. It is set on inflate and by pause(), and cleared
     * by resume().
     */
    private long lastUpdateTime = 0;
    private boolean refreshScheduled = false;
    private boolean paused = false;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is the UiState posted by loadDownloadState; a null is ignored.
            UiState uiState = (UiState) msg.obj;
            if (uiState != null) {
                updateState(uiState);
            }
        }
    };

    public ViewSearchDownloadView(Context context) {
        this(context, null);
    }

    public ViewSearchDownloadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewSearchDownloadView(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        // Adds the subclass layout as children of this view, then marks polling paused until
        // attach or an explicit resume(). initViews runs last so its findViewById calls find the
        // inflated children.
        LayoutInflater.from(context).inflate(getViewLayoutId(), this);
        paused = true;
        initViews();
    }

    protected abstract int getViewLayoutId();

    protected abstract void initViews();

    protected abstract void updateState(UiState uiState);

    public void setDownloadInfo(SearchItem model) {
        this.model = model;
        // A direct load happens at most once per 200 ms. For example, a second call 50 ms after
        // the first goes to scheduleRefresh instead, and the next poll picks up the new model.
        if (System.currentTimeMillis() - lastUpdateTime > 200) {
            lastUpdateTime = System.currentTimeMillis();
            loadDownloadState();
        } else {
            scheduleRefresh();
        }
    }

    public SearchItem getModel() {
        return model;
    }

    @SuppressLint("SetTextI18n")
    private void loadDownloadState() {
        Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (model != null) {
                    UiState bean = new UiState();
                    DownloadMaper.DownloaderState state = SearchGameHelper.downloader.getState(model.getDownloadUrl());
                    bean.installed = SearchGameHelper.isAppInstalled(getContext(), model.getPackageName());
                    bean.downloaded = SearchGameHelper.getDownloadedFile(getContext(), model.getDownloadUrl()) != null;
                    // The state is mapped by constant name, so every DownloadMaper.DownloaderState
                    // name must also exist here or valueOf throws; a null state becomes Unknown.
                    bean.state = DownloadState.valueOf((state == null ?
                            DownloadMaper.DownloaderState.Unknown : state).name());
                    bean.progress = SearchGameHelper.progressMap.containsKey(model.getDownloadUrl()) ?
                            SearchGameHelper.progressMap.get(model.getDownloadUrl()) : 0;

                    // The result goes through the handler instead of calling updateState on this
                    // background thread.
                    Message.obtain(handler, 0, bean).sendToTarget();
                    // Cleared before scheduleRefresh so the next poll can be queued; without it
                    // the loop would stop after one round.
                    refreshScheduled = false;
                    scheduleRefresh();
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    // Polls the download state again after 200 ms while the view is active.
    private void scheduleRefresh() {
        // A pending refresh blocks another, so repeated calls within the 200 ms window share a
        // single refresh.
        if (model != null && !refreshScheduled && !paused &&
                !TextUtils.isEmpty(model.getDownloadUrl())) {
            refreshScheduled = true;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadDownloadState();
                }
            }, 200);
        }
    }

    public void resume() {
        paused = false;
        scheduleRefresh();
    }

    /**
     * This only stops the next refresh from being scheduled; a refresh that is already posted
     * still runs once.
     */
    public void pause() {
        paused = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        resume();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pause();
    }
}
