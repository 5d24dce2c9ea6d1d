/*
 * Plays one video at a time with Android's MediaPlayer, drawing into a full-size TextureView
 * child, and keeps a few players prepared ahead of time. play() releases the current player, then
 * takes a preloaded player for the uri or creates and prepares a new one. The callbacks set in
 * listen() drive the state field and fan out to the controller and to every MediaPlayerListener. A
 * runnable on the main Handler reports progress while playing. The TextureView's Surface is
 * attached to whichever player is current.
 */
package com.norvarel.open.qbase.videoplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norvarel.open.qbase.videoplayer.config.PlayerConfig;
import com.norvarel.open.qbase.videoplayer.core.BaseVideoController;
import com.norvarel.open.qbase.videoplayer.core.MediaControl;
import com.norvarel.open.qbase.videoplayer.core.MediaIntercept;
import com.norvarel.open.qbase.videoplayer.core.MediaPlayerListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's video view: Android's MediaPlayer drawing into a TextureView, with an optional
 * controller overlay, listeners, and up to two streams prepared ahead of time.
 */
public class QkVideoView extends FrameLayout implements MediaControl, TextureView.SurfaceTextureListener {

    /**
     * The numeric order matters: getDuration and getCurrentPosition treat every state from
     * PREPARED upward, except ERROR, as having a usable player.
     */
    private static final int IDLE = 0, PREPARING = 1, PREPARED = 2, PLAYING = 3, PAUSED = 4,
            STOPPED = 5, COMPLETED = 6, ERROR = 7;
    /**
     * The most prepared players kept. preload() releases the oldest one beyond this count.
     */
    private static final int MAX_PRELOADED = 2;
    private static final long PROGRESS_INTERVAL_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<MediaPlayerListener> listeners = new ArrayList<>();
    /**
     * Insertion-ordered, so the first value is the oldest preload.
     */
    private final Map<Uri, Preloaded> preloaded = new LinkedHashMap<>();
    private PlayerConfig config = new PlayerConfig.Builder().build();
    private BaseVideoController controller;
    private MediaIntercept intercept;
    private MediaPlayer player;
    private Surface surface;
    private Uri uri;
    private int state = IDLE;
    /**
     * Whether onPrepared calls start(). pause() and resume() change it while a prepare is pending.
     */
    private boolean startWhenPrepared;
    /**
     * The position in milliseconds to seek to once prepared. stop() stores the playing position
     * here so that resume() reopens from it.
     */
    private long startPosition;
    /**
     * Cleared by each play(), so onFirstFrameStart fires on the first start of every opened video
     * and not on later resumes.
     */
    private boolean firstFrameShown;
    /**
     * True between the buffering-start and buffering-end infos. While it is set, the controller
     * gets no progress ticks, but listeners still do.
     */
    private boolean buffering;

    /**
     * Reposts itself every PROGRESS_INTERVAL_MS only while PLAYING, so any other state ends the
     * chain at its next run. Pause, stop, error, completion and release also remove it at once.
     */
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (state == PLAYING && player != null) {
                long position = player.getCurrentPosition();
                long duration = getDuration();
                if (controller != null && !buffering) controller.onProgress(position, duration);
                for (MediaPlayerListener l : copy()) l.updatePlayDuration(position, duration);
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public QkVideoView(Context context) {
        this(context, null);
    }

    public QkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Added first, so a controller added later by setController sits above the video.
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayerConfig(PlayerConfig config) {
        this.config = config;
        // A live player takes the new looping, volume and surface settings immediately. Preloaded
        // players get them when play() takes them over.
        if (player != null) applyConfig(player);
    }

    public void addMediaPlayerListener(MediaPlayerListener listener) {
        // Null and duplicate listeners are ignored, so each listener receives each event once.
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeMediaPlayerListener(MediaPlayerListener listener) {
        listeners.remove(listener);
    }

    /** Puts the controller over the video (or where it asks to be) and hands it this player. */
    public void setController(BaseVideoController newController) {
        // The old controller is removed from whatever parent it had, which may be a view other
        // than this one.
        if (controller != null && controller.getParent() instanceof ViewGroup) {
            ((ViewGroup) controller.getParent()).removeView(controller);
        }
        controller = newController;
        if (controller != null) {
            // getControlAttachView lets the controller live in another container. Otherwise it is
            // placed over the video inside this view.
            ViewGroup host = controller.getControlAttachView() != null ? controller.getControlAttachView() : this;
            host.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            controller.setMediaControl(this);
        }
    }

    public BaseVideoController getController() {
        return controller;
    }

    @Override
    public void setMediaIntercept(MediaIntercept intercept) {
        this.intercept = intercept;
    }

    public void setVideoUri(Uri uri) {
        this.uri = uri;
    }

    public Uri getVideoUri() {
        return uri;
    }

    /** Plays the uri set with setVideoUri from its start. */
    public void play() {
        play(uri, 0L, true);
    }

    /**
     * Opens the uri and, once prepared, seeks to position; starts at once when start is true,
     * otherwise waits for resume().
     */
    public void play(Uri uri, long position, boolean start) {
        if (uri == null) return;
        // Releasing first drops the current player and leaves the state IDLE, even when the
        // intercept below then stops the open.
        releasePlayer();
        this.uri = uri;
        startPosition = position;
        // A blocked prepare keeps the uri, so resume() tries again.
        if (intercept != null && intercept.interceptPrepare(uri)) return;
        startWhenPrepared = start;
        firstFrameShown = false;
        for (MediaPlayerListener l : copy()) l.onBeforeInitPlayer();
        for (MediaPlayerListener l : copy()) l.startPrepare(uri);
        if (controller != null) controller.onPrepareStart(uri);
        // PREPARING is set before any preloaded player is taken, so that onPrepared, which may run
        // directly below, moves the state to PREPARED just as an asynchronous prepare would.
        state = PREPARING;
        // Removing the entry hands its player over. It no longer counts toward MAX_PRELOADED, and
        // destroy() will not release it a second time.
        Preloaded ready = preloaded.remove(uri);
        if (ready != null) {
            player = ready.player;
            // listen() replaces the preload's own prepared listener, so a player that is still
            // preparing reports to this view's onPrepared when it finishes.
            listen(player);
            applyConfig(player);
            // An already prepared player will not call back again, so onPrepared runs here
            // directly. It seeks to startPosition and starts playback when start is true.
            if (ready.prepared) onPrepared(player);
            return;
        }
        player = new MediaPlayer();
        listen(player);
        applyConfig(player);
        try {
            player.setDataSource(getContext(), uri);
            player.prepareAsync();
        } catch (Exception e) {
            // A failing setDataSource or prepareAsync becomes an ordinary error: the state becomes
            // ERROR, the controller and listeners are told, and a later resume() opens the uri
            // again.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /** Prepares the uri in the background so a later play of it starts at once. */
    public void preload(Uri uri) {
        // Skips a null uri, a uri that is already preloaded, and the uri already open here.
        // Because && binds tighter than ||, the current uri is skipped only while a player exists.
        if (uri == null || uri.equals(this.uri) && player != null || preloaded.containsKey(uri)) return;
        if (intercept != null && intercept.interceptPrepare(uri)) return;
        // The preload player gets only a data source and a listener that sets its flag. Surface,
        // volume and looping wait until play() takes it.
        final Preloaded entry = new Preloaded(new MediaPlayer());
        try {
            entry.player.setDataSource(getContext(), uri);
            entry.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    entry.prepared = true;
                }
            });
            entry.player.prepareAsync();
        } catch (Exception e) {
            // A uri that fails to set up is dropped without notice and is not cached.
            entry.player.release();
            return;
        }
        preloaded.put(uri, entry);
        // For example, preloading a, b and then c leaves three entries. So a, the first one
        // inserted, is released and removed, leaving b and c.
        if (preloaded.size() > MAX_PRELOADED) {
            Iterator<Preloaded> oldest = preloaded.values().iterator();
            oldest.next().player.release();
            oldest.remove();
        }
    }

    /** Starts or continues playback of the opened video. */
    public void resume() {
        // Prepared, paused or completed players start directly. A completed MediaPlayer restarts
        // from the beginning on start().
        if (state == PAUSED || state == PREPARED || state == COMPLETED) {
            start();
        } else if (state == PREPARING) {
            // A prepare still in progress only learns to start when it finishes.
            startWhenPrepared = true;
        } else if (state == STOPPED || state == ERROR || state == IDLE) {
            // With no live player, the uri is opened again at startPosition. For example, after a
            // stop at 12,000 ms of playback, this reopens the video and seeks to 12,000. A null
            // uri makes play() return at once.
            play(uri, startPosition, true);
        }
    }

    public void pause() {
        // There is nothing to pause yet. Clearing the flag keeps onPrepared from starting
        // playback.
        if (state == PREPARING) {
            startWhenPrepared = false;
            return;
        }
        if (state != PLAYING) return;
        player.pause();
        state = PAUSED;
        handler.removeCallbacks(progressTick);
        if (controller != null) controller.onPaused();
        for (MediaPlayerListener l : copy()) {
            l.onMediaPause();
            l.onPlayStateChanged(false);
            l.onPauseStateChanged(true);
        }
    }

    @Override
    public void stop() {
        if (player == null || state == IDLE || state == STOPPED) return;
        // While preparing, the player has no position yet, so the earlier target is kept.
        startPosition = state == PREPARING ? startPosition : player.getCurrentPosition();
        // MediaPlayer.stop() throws IllegalStateException in some states. The exception is
        // swallowed so the view still reaches STOPPED.
        try {
            player.stop();
        } catch (IllegalStateException ignored) {
        }
        state = STOPPED;
        handler.removeCallbacks(progressTick);
        for (MediaPlayerListener l : copy()) l.onMediaStop();
    }

    /** Drops the opened video and returns the controller to its first state. */
    public void reset() {
        releasePlayer();
        if (controller != null) controller.reset();
    }

    /** Releases everything, prepared streams included. */
    public void destroy() {
        // Reset first releases the current player and tells listeners. Then every cached preload
        // is released.
        reset();
        for (Preloaded p : preloaded.values()) p.player.release();
        preloaded.clear();
    }

    public boolean isPlaying() {
        return state == PLAYING;
    }

    public boolean isPaused() {
        return state == PAUSED;
    }

    /** A video is open: preparing, ready, playing, paused or ended. */
    public boolean isOpened() {
        return player != null && state != ERROR && state != STOPPED;
    }

    @Override
    public long getDuration() {
        // Returns 0 before the player is prepared, while idle and after an error. In between, it
        // asks the player.
        return player != null && state >= PREPARED && state != ERROR ? player.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return player != null && state >= PREPARED && state != ERROR ? player.getCurrentPosition() : 0;
    }

    private void start() {
        // A blocked start leaves the state unchanged, so a later resume() asks the intercept
        // again.
        if (intercept != null && intercept.interceptPlay(uri)) return;
        player.start();
        state = PLAYING;
        if (controller != null) controller.onPlay();
        for (MediaPlayerListener l : copy()) {
            l.onMediaStart();
            l.onPlayStateChanged(true);
            l.onPauseStateChanged(false);
        }
        if (!firstFrameShown) {
            firstFrameShown = true;
            for (MediaPlayerListener l : copy()) l.onFirstFrameStart();
        }
        // Removing before posting keeps a single tick chain, even when start() runs while already
        // playing.
        handler.removeCallbacks(progressTick);
        handler.post(progressTick);
    }

    private void onPrepared(MediaPlayer mp) {
        // Callbacks from a player that is no longer current, such as one released by a newer
        // play(), are ignored.
        if (mp != player) return;
        state = PREPARED;
        // The seek happens before listeners hear onPrepared. The position is cast to int
        // milliseconds, the type MediaPlayer.seekTo takes.
        if (startPosition > 0) mp.seekTo((int) startPosition);
        if (controller != null) controller.onPrepared();
        for (MediaPlayerListener l : copy()) l.onPrepared();
        if (startWhenPrepared) start();
    }

    private boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, which under MediaPlayer's contract keeps it
        // from also calling the completion listener.
        if (mp != player) return true;
        state = ERROR;
        handler.removeCallbacks(progressTick);
        String msg = "what=" + what + ", extra=" + extra;
        if (controller != null) controller.onError(what, msg);
        for (MediaPlayerListener l : copy()) l.onError(what, msg);
        return true;
    }

    private void listen(MediaPlayer mp) {
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                QkVideoView.this.onPrepared(mp);
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return QkVideoView.this.onError(mp, what, extra);
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion from a replaced or failed player changes nothing.
                if (mp != player || state == ERROR) return;
                state = COMPLETED;
                handler.removeCallbacks(progressTick);
                if (controller != null) controller.onCompletion();
                for (MediaPlayerListener l : copy()) l.onCompletion();
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (mp != player) return false;
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    buffering = true;
                    if (controller != null) controller.onBufferingStart(extra);
                    for (MediaPlayerListener l : copy()) {
                        l.onBuffering(true);
                        l.onLoadStart(extra);
                    }
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    buffering = false;
                    if (controller != null) controller.onBufferingEnd(extra);
                    for (MediaPlayerListener l : copy()) {
                        l.onBuffering(false);
                        l.onLoadEnd(extra);
                    }
                }
                return false;
            }
        });
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                for (MediaPlayerListener l : copy()) l.onVideoSizeChanged(width, height);
            }
        });
    }

    private void applyConfig(MediaPlayer mp) {
        // Mute means volume 0 on both channels, otherwise full volume. The surface is attached
        // only if the texture already exists; otherwise onSurfaceTextureAvailable attaches it
        // later.
        mp.setLooping(config.looping);
        float volume = config.mute ? 0f : 1f;
        mp.setVolume(volume, volume);
        if (surface != null) mp.setSurface(surface);
    }

    /**
     * Listeners get onMediaRelease only when a player existed. The uri and startPosition are kept
     * so that resume() can reopen the video.
     */
    private void releasePlayer() {
        handler.removeCallbacks(progressTick);
        if (player != null) {
            player.release();
            player = null;
            for (MediaPlayerListener l : copy()) l.onMediaRelease();
        }
        state = IDLE;
        buffering = false;
    }

    /**
     * Dispatch loops over a snapshot, so a listener can add or remove listeners inside a callback
     * without a ConcurrentModificationException.
     */
    private List<MediaPlayerListener> copy() {
        return new ArrayList<>(listeners);
    }

    /**
     * The controller follows the view's window attachment: onActive when the view is attached,
     * onInactive before it is detached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (controller != null) controller.onActive();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (controller != null) controller.onInactive();
        super.onDetachedFromWindow();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // Each new texture gets a new Surface, which goes to the current player. Players opened
        // later receive it through applyConfig.
        surface = new Surface(texture);
        if (player != null) player.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The player lets go of the surface before the surface is released. Returning true lets
        // the TextureView release the SurfaceTexture itself.
        if (player != null) player.setSurface(null);
        if (surface != null) surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    /**
     * A preloaded player and whether its prepare has finished. prepared is written by the
     * preload's listener and read by play().
     */
    private static class Preloaded {
        final MediaPlayer player;
        boolean prepared;

        Preloaded(MediaPlayer player) {
            this.player = player;
        }
    }
}
