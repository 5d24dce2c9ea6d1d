/*
 * Wraps a QkmPlayerView so it can be driven through the TrdPlayerView methods overridden here:
 * start, stop, seek, volume, pause and resume, plus a string command channel. init builds the
 * inner player, registers its listeners and adds it as a full-size child. The listeners forward
 * error, prepared, render-start and completion events to the one TrdPlayerViewEventListener.
 * setVideoPath must be called before startPlayback, which preloads the path together with the
 * saved playPosition; stopPlayback records the current position and resets the player for the next
 * start. After recycle the player field is null, so the player-backed methods do nothing or return
 * false, 0 or null, though start and stop still notify the listener.
 */
package com.norvarel.game.words.main.live_video.ad;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

import com.iclicash.advlib.trdparty.components.TrdPlayerView;
import com.qukan.media.player.QkmPlayData;
import com.qukan.media.player.QkmPlayerView;
import com.qukan.media.player.utils.IQkmPlayer;

public class AdVideoView extends TrdPlayerView {
    public static String TAG = "AdVideoView";
    /**
     * Created in initPlayer and set to null by recycle, which is why every method checks it before
     * use.
     */
    QkmPlayerView playerView ;
    private String videoPath;
    /**
     * Captured from QkmGetCurrentPos in stopPlayback and passed to QkmPreload on the next
     * startPlayback; the first start passes 0.
     */
    private long playPosition = 0;
    /**
     * Filled in onPrepared and onRenderStart by casting the long from QkmGetDuration to int, so a
     * value above Integer.MAX_VALUE would wrap.
     */
    private int duration;

    /**
     * Stays null until setTrdPlayerViewEventListener receives a non-null value; each forwarding
     * callback checks it first.
     */
    TrdPlayerViewEventListener eventListener;

    public AdVideoView(@NonNull Context context) {
        super(context);
    }

    public AdVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(@NonNull Context context) {
        // All player setup happens inside this override of the base hook.
        initPlayer(context);
    }

    private void initPlayer(@NonNull Context context) {
        // The PlayerService from ServiceManager is initialised first, ahead of constructing the
        // QkmPlayerView.
        com.norvarel.framework.core.service.ServiceManager.getService(com.norvarel.open.qbase.player.PlayerService.class).init();
        playerView = new QkmPlayerView(context);
        // Settings are applied in one chain ending in QkmInitPlayer: MediaCodec off, fill-parent
        // aspect ratio, no looping and volume 50.
        playerView.QkmEnableMediaCodec(false)
                .QkmSetAspectRatio(IQkmPlayer.AspectRatio.AR_ASPECT_FILL_PARENT)
                .QkmSetLoop(false)
                .QkmSetVolume(50.0F)
                .QkmInitPlayer("");
        playerView.QkmSetExtraInfo("");

        playerView.setOnErrorListener(new IQkmPlayer.OnErrorListener() {
            @Override
            public void onError(int error) {
                if(eventListener!=null){
                    // The int error code is turned into a string by concatenation, so error -38 is
                    // sent as "-38", with a new empty Bundle for each event.
                    eventListener.onErrorPlayback(AdVideoView.this,error+"",new Bundle() );
                }
            }
        });
        playerView.setOnRenderClickListener(new IQkmPlayer.OnRenderClickListener() {
            @Override
            public void onRenderClick() {

            }
        });
        playerView.setOnInfoListener(new IQkmPlayer.OnInfoListener(){
            @Override
            public void onInfo(int info) {
                Log.d(TAG, "onInfo: "+info);
            }

            @Override
            public void onPrepared() {
                Log.d(TAG, "onPrepared: ");
                if(eventListener!=null){
                    eventListener.onMediaRenderingStop(AdVideoView.this,new Bundle());
                }
                // Duration is read again in onRenderStart, so the cached value follows whichever
                // of the two events came last.
                duration =  (int)playerView.QkmGetDuration();
            }

            @Override
            public void onRenderStart() {
                Log.d(TAG, "onRenderStart: ");
                if(eventListener!=null){
                    eventListener.onMediaRenderingStart(AdVideoView.this,new Bundle());
                }
                duration =  (int)playerView.QkmGetDuration();
            }

            @Override
            public void onBufferingStart(int extra) {
                Log.d(TAG, "onBufferingStart: "+extra);
            }

            @Override
            public void onBufferingEnd(int extra) {
                Log.d(TAG, "onBufferingEnd: "+extra);
            }

            @Override
            public void onSeekStart(int extra) {
                Log.d(TAG, "onSeekStart: "+extra);
            }

            @Override
            public void onSeekLoadComplete(int extra) {
                // Seek completion is routed through onSeekComplete before it is logged.
                onSeekComplete();
                Log.d(TAG, "onSeekLoadComplete: "+extra);
            }

            @Override
            public void onBufferingUpdate(int extra) {
                Log.d(TAG, "onBufferingUpdate: "+extra);
            }

            @Override
            public void onCompletion(boolean isForMandatory, int extra) {
                Log.d(TAG, "onCompletion: "+isForMandatory+","+extra);
                if(eventListener!=null){
                    eventListener.onCompletePlayback(AdVideoView.this,new Bundle());
                }
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int videoWidth, int videoHeight) {
                Log.d(TAG, "onVideoSizeChanged: height="+width+",height="+height+""+videoWidth+""+videoHeight);
            }

            @Override
            public void onReportPlayData(QkmPlayData qkmPlayData) {
                Log.d(TAG, "onReportPlayData: "+qkmPlayData.toString());
            }

            @Override
            public void onReplay(boolean backGround) {
                Log.d(TAG, "onReplay: "+backGround);
            }
        });
        // MATCH_PARENT in both directions makes the player fill this view; focus is turned off so
        // the child view does not take focus.
        this.addView(playerView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        playerView.setFocusable(false);

    }

    private void onSeekComplete() {
    }

    @Override
    public void startPlayback() {
        // Playback starts only with a live player and a non-empty path, but the listener gets
        // onStartsPlayback either way, even when nothing started.
        if (playerView != null && !TextUtils.isEmpty(videoPath)) {
            // The saved playPosition goes to QkmPreload before QkmStart, so a start after
            // stopPlayback hands the player the position captured there.
            playerView.QkmPreload(videoPath, 200, playPosition);
            playerView.QkmStart();
        }
        if (eventListener != null) {
            eventListener.onStartsPlayback(AdVideoView.this, new Bundle());
        }
    }

    @Override
    public void stopPlayback() {
        // The whole body is guarded by a catch of Throwable, so a failure is printed instead of
        // thrown; if QkmReset throws, onStopPlayback is never called.
        try {
            if (playerView != null) {
                // The position is read before QkmReset runs, for use by the next startPlayback.
                playPosition = playerView.QkmGetCurrentPos();
                playerView.QkmReset();
            }
            if (eventListener != null) {
                eventListener.onStopPlayback(AdVideoView.this, new Bundle());
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    @Override
    public void setVolume(int volume) {
        if (playerView != null) {
            // The int volume is widened to the float that QkmSetVolume takes; initPlayer passes
            // 50.0F to the same call.
            playerView.QkmSetVolume(volume);
        }
    }

    @Override
    public void seekTo(long pos) {
        if (playerView != null) {
            playerView.QkmSeekTo(pos);
        }
    }

    @Override
    public void recycle() {
        if (playerView != null) {
            // Destroys the player and drops the reference, so a second recycle call does nothing.
            playerView.QkmDestroy();
            playerView = null;
        }
    }

    @Override
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }


    @Override
    public void setTrdPlayerViewEventListener(TrdPlayerViewEventListener eventListener) {
        // A null argument is ignored and the previous listener is kept, so the listener cannot be
        // cleared through this method.
        if (eventListener != null) {
            this.eventListener = eventListener;
        }
    }

    @Override
    public void pause() {
        if (playerView != null) {
            playerView.QkmPause();
        }
    }

    @Override
    public void resume() {
        if (playerView != null) {
            playerView.QkmResume();
        }
    }

    @Override
    public boolean isPlaying() {
        // Returns false once recycle has run.
        return playerView != null && playerView.QkmIsPlaying();
    }

    @Override
    public long getDuration() {
        return playerView != null ? playerView.QkmGetDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return playerView != null ? playerView.QkmGetCurrentPos() : 0;
    }

    @Override
    public boolean toggleProgressController(boolean show) {
        // Returns true and neither shows nor hides any control.
        return true;
    }

    @Override
    public Object evaluateCommand(String cmd, Object... args) {
        // Commands are matched by exact string: the getter commands return the player's value,
        // while action commands, unknown commands, a null player and bad arguments all end in
        // null; null or empty cmd returns null at once.
        if (TextUtils.isEmpty(cmd)) {
            return null;
        }
        if ("QKM_SET_AUTO_AUDIO_FOCUS".equals(cmd)) {
            if (playerView != null) {
                if (args != null && args.length > 0) {
                    // Only a Boolean first argument is applied, for example args {true}; any other
                    // type is logged and ignored.
                    if (args[0] != null && args[0] instanceof Boolean) {

                        playerView.QkmSetAutoAudioFocus((Boolean) args[0]);

                    } else {
                        Log.e(TAG, "QKM_SET_AUTO_AUDIO_FOCUS  error,the first bit of the array is not boolean");
                    }

                } else {
                    Log.e(TAG, "QKM_SET_AUTO_AUDIO_FOCUS  error,the array is null");
                }
            }

        } else if ("QKM_GET_IS_AUTO_AUDIO_FOCUS".equals(cmd)) {
            if (playerView != null) {
                return playerView.QkmGetIsAutoAudioFocus();
            }
        } else if ("QKM_REQUEST_AUDIO_FOCUS".equals(cmd)) {
            if (playerView != null) {
                playerView.QkmRequestAudioFocus();
            }

        } else if ("QKM_RELEASE_AUDIO_FOCUS".equals(cmd)) {
            if (playerView != null) {
                playerView.QkmReleaseAudioFocus();
            }

        } else if ("".equals(cmd)) {
            if (playerView != null) {
                playerView.QkmMute();
            }

        } else if ("QKM_UNMUTE".equals(cmd)) {
            if (playerView != null) {
                playerView.QkmUnMute();
            }

        } else if ("QkmSetVerion".equals(cmd)) {
            if (playerView != null) {
                if (args != null && args.length > 0) {
                    // Only an Integer first argument is passed to QkmSetVerion; anything else is
                    // logged and ignored.
                    if (args[0] != null && args[0] instanceof Integer) {

                        playerView.QkmSetVerion((Integer) args[0]);

                    } else {
                        Log.e(TAG, "QkmSetVerion  error,the first bit of the array is not Integer");
                    }

                } else {
                    Log.e(TAG, "QkmSetVerion  error,the array is null");
                }
            }

        } else if ("QKM_GET_PLAY_DATA".equals(cmd)) {
            if (playerView != null) {
                // Returns the object from getPlayDat as the command result, or null after recycle.
                return playerView.getPlayDat();
            }
        } else if ("QKM_GET_SDK_REPORT".equals(cmd)) {
            if (playerView != null) {
                return playerView.QkmGetSdkReport();
            }

        } else {
            return null;
        }
        return null;
    }

    @Override
    public void destroyDrawingCache() {
        super.destroyDrawingCache();
    }
}
