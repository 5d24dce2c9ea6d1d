package com.norvarel.game.words.main.live_video.helper;

import android.content.Context;
import android.net.Uri;

import com.norvarel.game.words.main.live_video.callback.VideoInfoCallback;
import com.norvarel.open.qbase.videoplayer.QkVideoView;

/**
 * The one player a feed shares between its cards: a QkVideoView with the feed's VideoController.
 * The current card puts getPlayerView() on screen; neighbours are prepared ahead.
 */
public class VideoPlayerHelper {

    private final QkVideoView playerView;
    private final VideoController controller;
    private VideoPlayCallback callback;
    private VideoInfoCallback info;

    public VideoPlayerHelper(Context context) {
        playerView = new QkVideoView(context);
        controller = new VideoController(context);
        playerView.setController(controller);
    }

    public QkVideoView getPlayerView() {
        return playerView;
    }

    public VideoController getController() {
        return controller;
    }

    public void setCallback(VideoPlayCallback callback) {
        playerView.removeMediaPlayerListener(this.callback);
        this.callback = callback;
        playerView.addMediaPlayerListener(callback);
    }

    /** Prepares a video the user may move to next. */
    public void prepare(Uri uri, VideoInfoCallback info) {
        playerView.preload(uri);
    }

    /** Opens and plays the video, its entry kept in step through info. */
    public void startPlay(Uri uri, VideoInfoCallback info) {
        playerView.removeMediaPlayerListener(this.info);
        this.info = info;
        playerView.addMediaPlayerListener(info);
        playerView.play(uri, 0L, true);
    }

    /** Plays the opened video from wherever it is: paused, ended, stopped or still preparing. */
    public void play() {
        if (!playerView.isPlaying()) {
            playerView.resume();
        }
    }

    public void pause() {
        playerView.pause();
    }

    /** Continues a paused video. */
    public void resume() {
        if (playerView.isPaused()) {
            playerView.resume();
        }
    }

    /** Closes the opened video; prepared neighbours stay. */
    public void release() {
        playerView.reset();
    }

    public boolean isPlaying() {
        return playerView.isPlaying();
    }

    /** Whether the player has this video open. */
    public boolean isLoaded(Uri uri) {
        return uri != null && uri.equals(playerView.getVideoUri()) && playerView.isOpened();
    }
}
