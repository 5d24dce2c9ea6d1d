/*
 * Binds one feed entry to its card view, fills the like and follow states from the model, and
 * moves the feed's shared player view into the card's player container. A card may get its view
 * (bindView) before or after the player (bindPlayer); attachPlayer does nothing until both are
 * present and runs again when the second one arrives. Player gestures and show or hide requests go
 * to the CardListener, so the feed keeps control of playback. Like and follow requests go to the
 * server, and their results go to the Callback when one is set, or else onto the EventBus.
 */
package com.norvarel.game.words.main.live_video.item;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvarel.framework.router.Router;
import com.norvarel.framework.ui.toast.ToastUtil;
import com.norvarel.game.words.R;
import com.norvarel.game.words.authorhome.AttentionEvent;
import com.norvarel.game.words.authorhome.AuthorApi;
import com.norvarel.game.words.authorhome.model.AuthorInfoModel;
import com.norvarel.game.words.authorhome.LikeEvent;
import com.norvarel.game.words.main.attention.AttentionApi;
import com.norvarel.game.words.main.live_video.DownLoadClickEvent;
import com.norvarel.game.words.main.live_video.api.LiveVideoApi;
import com.norvarel.game.words.main.live_video.helper.VideoController;
import com.norvarel.game.words.main.live_video.helper.VideoPlayerHelper;
import com.norvarel.game.words.main.live_video.model.LiveVideoModel;
import com.norvarel.game.words.main.live_video.view.DownLoadView;
import com.norvarel.game.words.request.ApiCallback;
import com.norvarel.game.words.request.ApiResponse;
import com.norvarel.game.words.request.GameApiException;
import com.norvarel.game.words.util.ActivityUtils;
import com.norvarel.open.qbase.videoplayer.utils.VideoUriUtils;
import com.norvarel.qukan.ui.imageloader.ImageLoader;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * One full-screen video card: cover, author avatar with follow, like count, text and game strip
 * (with the game's download panel when the entry has a download).
 * While it is the current page it holds the feed's player over its cover. Likes and follows go to
 * the server; a like's result shows on the card itself, and the results are posted as LikeEvent /
 * AttentionEvent, which the feed applies back to the card.
 */
public class VideoCardItem extends VideoItem {

    /**
     * The feed's hooks: the card passes on player gestures and the moments it is shown or hidden,
     * and the feed decides what to play or pause.
     */
    public interface CardListener {
        void onLikeGesture(MotionEvent e);

        void onTogglePlay();

        void onPlayRequested();

        void onPauseRequested();
    }

    /**
     * Page name written into the download report data, as its page argument and as both its from
     * and currentPage fields.
     */
    private static final String PAGE = "Game/shortvideo";

    /**
     * A screen that handles the card's results itself (the author video player): likes and
     * follows go to it instead of being posted; onFinish asks it to close (the author tapped on a
     * card shown from that author's own page).
     */
    public interface Callback {
        void onFinish();

        void onLike(String videoId, boolean hasVote, int voteUpCount, boolean skipRefresh);

        void onAttention(String authorId, boolean followed, boolean skipRefresh);
    }

    private final Context context;
    private CardListener listener;
    private Callback callback;
    /**
     * Read only in bindView, where the report data is built, so a change affects views bound after
     * it.
     */
    private boolean fromAttention;
    /**
     * Read in bindView for the report data and on each avatar tap, where it selects closing
     * through the Callback over opening the author page.
     */
    private boolean fromMine;
    /**
     * The feed's shared player while this card is the current page, or null; every player step
     * below checks it first.
     */
    private VideoPlayerHelper playerHelper;
    /**
     * The view from the last bindView, or null after unbindView; the show methods and
     * attach/detach skip their work while it is null.
     */
    private View view;

    public VideoCardItem(Context context, LiveVideoModel model) {
        super(model);
        this.context = context;
    }

    public void setListener(CardListener listener) {
        this.listener = listener;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Shown from the follow page. */
    public void setFromAttention(boolean fromAttention) {
        this.fromAttention = fromAttention;
    }

    /** Shown from the author's own page. */
    public void setFromMine(boolean fromMine) {
        this.fromMine = fromMine;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_video_card;
    }

    @Override
    public void bindView(View view) {
        // Kept so that later server results and player moves can reach this card's view.
        this.view = view;
        ImageLoader.with(context).load(model.getVideoCover()).into((ImageView) view.findViewById(R.id.video_card_cover));
        ImageLoader.with(context).load(model.getAvatarUrl()).asCircle()
                .into((ImageView) view.findViewById(R.id.video_card_avatar));
        ActivityUtils.setText((TextView) view.findViewById(R.id.video_card_nickname), "@" + model.nickname);
        ActivityUtils.setText((TextView) view.findViewById(R.id.video_card_desc), model.desc);
        View gameStrip = view.findViewById(R.id.video_card_game);
        // Without a game name the whole strip is hidden, and no click listener or download panel
        // is set up.
        if (TextUtils.isEmpty(model.gameName)) {
            gameStrip.setVisibility(View.GONE);
        } else {
            gameStrip.setVisibility(View.VISIBLE);
            ImageLoader.with(context).load(model.gameIcon).into((ImageView) view.findViewById(R.id.video_card_game_icon));
            ActivityUtils.setText((TextView) view.findViewById(R.id.video_card_game_name), model.getSimplifiedGameName());
            final DownLoadView downloadView = view.findViewById(R.id.video_card_download);
            // The download panel starts hidden on each bind; only a tap on a strip whose entry has
            // a download shows it.
            downloadView.setVisibility(View.GONE);
            // Captured as final so the click listener uses the value from bind time.
            final boolean hasDownload = !TextUtils.isEmpty(model.downloadUrl);
            if (hasDownload) {
                // The nullable fields become empty strings; gameName and downloadUrl are known not
                // to be empty here.
                downloadView.bindAppInfo(orEmpty(model.applicationId), orEmpty(model.gameIcon), model.gameName,
                        orEmpty(model.cardDesc), model.downloadUrl, model.getSimplifiedGameName());
                DownLoadView.ReportData reportData = new DownLoadView.ReportData(model.getVideoId(), model.downloadUrl,
                        model.applicationId, model.appId, PAGE);
                reportData.from = PAGE;
                reportData.currentPage = PAGE;
                reportData.downloadUrl = model.downloadUrl;
                reportData.fromAuthorPage = fromMine;
                reportData.fromInterest = fromAttention;
                downloadView.setReportData(reportData);
            }
            gameStrip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every tap posts the click event, even for a game without a download; the
                    // panel opens only when there is a download.
                    EventBus.getDefault().post(new DownLoadClickEvent(model.getVideoId()));
                    if (hasDownload) {
                        downloadView.setVisibility(View.VISIBLE);
                        downloadView.startAction();
                    }
                }
            });
        }
        view.findViewById(R.id.video_card_like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles against the model's current state; the count and the selected look
                // change only after the server answers, through updateLikeState.
                like(!model.hasVote);
            }
        });
        view.findViewById(R.id.video_card_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the author's own page a tap closes that page through the Callback rather than
                // opening it again; with no Callback set, the author page opens.
                if (fromMine && callback != null) {
                    callback.onFinish();
                } else {
                    openAuthor();
                }
            }
        });
        view.findViewById(R.id.video_card_follow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                follow();
            }
        });
        // Restores the like and follow looks from the model, and puts the player into the new view
        // if bindPlayer came first.
        showLikeState();
        showFollowState();
        attachPlayer();
    }

    @Override
    public void unbindView(View view) {
        // A call for a view this card no longer holds changes nothing, so the player is not taken
        // out of the card's current view.
        if (this.view == view) {
            detachPlayer();
            this.view = null;
        }
    }

    @Override
    public void onViewShown(View view) {
        // Only the card that holds the player asks the feed to play or pause; other cards stay
        // silent.
        if (playerHelper != null && listener != null) {
            listener.onPlayRequested();
        }
    }

    @Override
    public void onViewHidden(View view) {
        if (playerHelper != null && listener != null) {
            listener.onPauseRequested();
        }
    }

    /** The card shows the player, and the player has this card's video open. */
    public boolean isReady() {
        // The URL goes through VideoUriUtils.toUri so it compares in the same form the helper
        // reports; the result is false with no player or no video model.
        return playerHelper != null && model.getVideoModel() != null
                && playerHelper.isLoaded(VideoUriUtils.toUri(model.getVideoModel().getUrl()));
    }

    /**
     * Writes into the shared model, so the next bind shows the same state; the like result calls
     * it, and so can the feed when it applies a LikeEvent.
     */
    public void updateLikeState(boolean liked, int count) {
        model.setHasVote(liked);
        model.setVoteUpCount(count);
        showLikeState();
    }

    public void setFollowed(boolean followed) {
        model.setHasFocus(followed);
        showFollowState();
    }

    public void pausePlayback() {
        if (playerHelper != null) {
            playerHelper.pause();
        }
    }

    /** This card becomes the current page: it shows the player and hears its gestures. */
    public void bindPlayer(VideoPlayerHelper helper) {
        // Same helper: only the gesture listener is set again, which avoids removing and re-adding
        // the player view.
        if (playerHelper == helper) {
            listenToGestures();
            return;
        }
        // The player leaves the view of the old helper before the new helper is stored and
        // attached.
        detachPlayer();
        playerHelper = helper;
        attachPlayer();
    }

    public void unbindPlayer() {
        // Detaches while playerHelper is still set, because detachPlayer needs it; after this,
        // onViewShown and onViewHidden do nothing.
        detachPlayer();
        playerHelper = null;
    }

    private void attachPlayer() {
        if (playerHelper == null || view == null) {
            return;
        }
        View playerView = playerHelper.getPlayerView();
        ViewGroup container = view.findViewById(R.id.video_card_player);
        // If the view already sits in this container it is left alone. Otherwise it is first taken
        // out of its current parent, such as another card's container, because Android throws when
        // a view that already has a parent is added.
        if (playerView.getParent() != container) {
            if (playerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) playerView.getParent()).removeView(playerView);
            }
            container.addView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        listenToGestures();
    }

    private void detachPlayer() {
        if (playerHelper == null || view == null) {
            return;
        }
        View playerView = playerHelper.getPlayerView();
        ViewGroup container = view.findViewById(R.id.video_card_player);
        // Removes the view only from this card's container; if another card has already taken the
        // player, it is left where it is.
        if (playerView.getParent() == container) {
            container.removeView(playerView);
        }
    }

    /** The controller forgets its listener on every reset, so the card sets it again on each bind. */
    private void listenToGestures() {
        // A new listener replaces the old one on each call; a tap on the panel and the play button
        // both toggle playback through the feed.
        playerHelper.getController().setGestureListener(new VideoController.GestureListener() {
            @Override
            public void onPlayToggle() {
                if (listener != null) listener.onTogglePlay();
            }

            @Override
            public void onPanelTap() {
                if (listener != null) listener.onTogglePlay();
            }

            @Override
            public void onPanelTouch(MotionEvent event) {
                // The feed hears every panel touch, but the card only likes; a touch never takes
                // back a like that is already there.
                if (listener != null) listener.onLikeGesture(event);
                if (!model.hasVote) {
                    like(true);
                }
            }

            @Override
            public void onRetry() {
                // A retry is handed to the feed as a play request, so the feed picks the video
                // again.
                if (listener != null) listener.onPlayRequested();
            }
        });
    }

    private void like(boolean like) {
        LiveVideoApi.like(context, model.getVideoId(), like, new ApiCallback<ApiResponse<LiveVideoModel>>() {
            @Override
            public void onSuccess(ApiResponse<LiveVideoModel> response) {
                // The card shows the server's count at once, then passes skipRefresh true because
                // the card is already up to date.
                updateLikeState(response.data.hasVote, response.data.getVoteUpCount());
                if (callback != null) {
                    callback.onLike(response.data.getVideoId(), response.data.hasVote, response.data.getVoteUpCount(), true);
                } else {
                    EventBus.getDefault().post(new LikeEvent(response.data.getVideoId(), response.data.hasVote,
                            response.data.getVoteUpCount()));
                }
            }

            @Override
            public void onFailure(GameApiException e) {
                // The model stays as it was, so the card keeps its old like state.
                ToastUtil.show(e.message);
            }
        });
    }

    /** The author's page, with the author as the server has them (none if the server has not). */
    private void openAuthor() {
        // A failed lookup still opens the author page, with a null author and only the ids from
        // the model.
        AuthorApi.requestAuthorInfo(context, model.getAuthorId(), new ApiCallback<ApiResponse<AuthorInfoModel>>() {
            @Override
            public void onSuccess(ApiResponse<AuthorInfoModel> response) {
                open(response.data);
            }

            @Override
            public void onFailure(GameApiException e) {
                open(null);
            }

            private void open(AuthorInfoModel author) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("author_info_model", author);
                bundle.putString("author_info_video_id", model.getVideoId());
                bundle.putString("author_info_game_id", model.getAppId());
                bundle.putString("author_info_author_id", model.getAuthorId());
                Router.build("/User/UserDetail").with(bundle).go(context);
            }
        });
    }

    private void follow() {
        // The target is computed before the request. The card does not change on success; it waits
        // for setFollowed, which the feed calls when it applies the callback result or the posted
        // AttentionEvent.
        final boolean follow = !model.getHasFocus();
        AttentionApi.changeAttention(context, model.getAuthorId(), follow, new ApiCallback<ApiResponse<Map<String, Object>>>() {
            @Override
            public void onSuccess(ApiResponse<Map<String, Object>> response) {
                if (callback != null) {
                    callback.onAttention(model.getAuthorId(), follow, false);
                } else {
                    EventBus.getDefault().post(new AttentionEvent(model.getAuthorId(), follow, false, false));
                }
            }

            @Override
            public void onFailure(GameApiException e) {
                ToastUtil.show(e.message);
            }
        });
    }

    private static String orEmpty(String text) {
        return text == null ? "" : text;
    }

    private void showLikeState() {
        if (view == null) {
            return;
        }
        TextView like = view.findViewById(R.id.video_card_like);
        // Text comes from ActivityUtils.formatCount; the selected state marks the liked look.
        like.setText(ActivityUtils.formatCount(model.getVoteUpCount()));
        like.setSelected(model.hasVote);
    }

    private void showFollowState() {
        if (view == null) {
            return;
        }
        TextView follow = view.findViewById(R.id.video_card_follow);
        // The label and the selected state both come from getHasFocus, so they stay in step.
        follow.setText(model.getHasFocus() ? R.string.feed_followed : R.string.feed_follow);
        follow.setSelected(model.getHasFocus());
    }
}
