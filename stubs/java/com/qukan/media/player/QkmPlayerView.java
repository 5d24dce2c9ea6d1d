package com.qukan.media.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.qukan.media.player.utils.IQkmPlayer;

/**
 * Stand-in for the qukan media engine's player view: Android's MediaPlayer drawing into a
 * TextureView, with the engine's calls and listeners. Its settings (codec, aspect ratio, extra
 * info, version) are kept, not acted on.
 */
public class QkmPlayerView extends FrameLayout implements TextureView.SurfaceTextureListener {

    private MediaPlayer player;
    private Surface surface;
    private String url;
    private boolean prepared;
    private boolean startWhenPrepared;
    private long seekWhenPrepared;
    private boolean loop;
    private float volume = 100f;
    private boolean muted;
    private boolean autoAudioFocus;
    private boolean mediaCodec;
    private IQkmPlayer.AspectRatio aspectRatio = IQkmPlayer.AspectRatio.AR_ASPECT_FIT_PARENT;
    private String extraInfo;
    private int version;
    private IQkmPlayer.OnErrorListener errorListener;
    private IQkmPlayer.OnRenderClickListener renderClickListener;
    private IQkmPlayer.OnInfoListener infoListener;

    public QkmPlayerView(Context context) {
        super(context);
        TextureView texture = new TextureView(context);
        texture.setSurfaceTextureListener(this);
        addView(texture, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> {
            if (renderClickListener != null) renderClickListener.onRenderClick();
        });
    }

    public QkmPlayerView QkmEnableMediaCodec(boolean enable) {
        mediaCodec = enable;
        return this;
    }

    public QkmPlayerView QkmSetAspectRatio(IQkmPlayer.AspectRatio ratio) {
        aspectRatio = ratio;
        return this;
    }

    public QkmPlayerView QkmSetLoop(boolean loop) {
        this.loop = loop;
        if (player != null) player.setLooping(loop);
        return this;
    }

    /** Volume 0..100. */
    public QkmPlayerView QkmSetVolume(float volume) {
        this.volume = volume;
        applyVolume();
        return this;
    }

    public QkmPlayerView QkmInitPlayer(String config) {
        return this;
    }

    public void QkmSetExtraInfo(String info) {
        extraInfo = info;
    }

    public void QkmSetVerion(int version) {
        this.version = version;
    }

    public void setOnErrorListener(IQkmPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnRenderClickListener(IQkmPlayer.OnRenderClickListener listener) {
        renderClickListener = listener;
    }

    public void setOnInfoListener(IQkmPlayer.OnInfoListener listener) {
        infoListener = listener;
    }

    /** Opens the video and prepares it, to start at position ms. */
    public void QkmPreload(String url, int bufferMs, long position) {
        QkmReset();
        this.url = url;
        seekWhenPrepared = position;
        player = new MediaPlayer();
        player.setLooping(loop);
        applyVolume();
        if (surface != null) player.setSurface(surface);
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (seekWhenPrepared > 0) mp.seekTo((int) seekWhenPrepared);
            if (infoListener != null) infoListener.onPrepared();
            if (startWhenPrepared) QkmStart();
        });
        player.setOnCompletionListener(mp -> {
            if (infoListener != null) {
                infoListener.onReportPlayData(getPlayDat());
                infoListener.onCompletion(false, 0);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (errorListener != null) errorListener.onError(what);
            return true;
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (infoListener == null) return false;
            infoListener.onInfo(what);
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) infoListener.onBufferingStart(extra);
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) infoListener.onBufferingEnd(extra);
            return false;
        });
        player.setOnSeekCompleteListener(mp -> {
            if (infoListener != null) infoListener.onSeekLoadComplete(0);
        });
        player.setOnVideoSizeChangedListener((mp, w, h) -> {
            if (infoListener != null) infoListener.onVideoSizeChanged(getWidth(), getHeight(), w, h);
        });
        try {
            player.setDataSource(getContext(), android.net.Uri.parse(url));
            player.prepareAsync();
        } catch (Exception e) {
            if (errorListener != null) errorListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN);
        }
    }

    public void QkmStart() {
        if (player == null) return;
        if (!prepared) {
            startWhenPrepared = true;
            return;
        }
        player.start();
        if (infoListener != null) infoListener.onRenderStart();
    }

    public void QkmPause() {
        startWhenPrepared = false;
        if (player != null && prepared && player.isPlaying()) player.pause();
    }

    public void QkmResume() {
        QkmStart();
    }

    public void QkmReset() {
        if (player != null) player.release();
        player = null;
        prepared = false;
        startWhenPrepared = false;
    }

    public void QkmDestroy() {
        QkmReset();
        QkmReleaseAudioFocus();
    }

    public void QkmSeekTo(long position) {
        if (player != null && prepared) {
            if (infoListener != null) infoListener.onSeekStart(0);
            player.seekTo((int) position);
        } else {
            seekWhenPrepared = position;
        }
    }

    public long QkmGetDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    public long QkmGetCurrentPos() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    public boolean QkmIsPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public void QkmSetAutoAudioFocus(boolean auto) {
        autoAudioFocus = auto;
    }

    public boolean QkmGetIsAutoAudioFocus() {
        return autoAudioFocus;
    }

    public void QkmRequestAudioFocus() {
        AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        audio.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public void QkmReleaseAudioFocus() {
        AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        audio.abandonAudioFocus(null);
    }

    public void QkmMute() {
        muted = true;
        applyVolume();
    }

    public void QkmUnMute() {
        muted = false;
        applyVolume();
    }

    public QkmPlayData getPlayDat() {
        return new QkmPlayData(url, QkmGetCurrentPos(), QkmGetDuration());
    }

    /** The engine's own report: what it plays and how it is set up. */
    public String QkmGetSdkReport() {
        return "url=" + url + ";version=" + version + ";mediaCodec=" + mediaCodec + ";aspect=" + aspectRatio
                + ";extra=" + extraInfo;
    }

    private void applyVolume() {
        if (player != null) {
            float v = muted ? 0f : Math.max(0f, Math.min(1f, volume / 100f));
            player.setVolume(v, v);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) player.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) player.setSurface(null);
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
