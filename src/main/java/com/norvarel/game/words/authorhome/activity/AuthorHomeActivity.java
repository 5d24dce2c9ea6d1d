/*
 * Shows an author's home page from an AuthorInfoModel passed in route parameters: avatar,
 * nickname, like and fan counts, tags, description and a three-column grid of short videos.
 * onCreate reads the intent and stops early when no model arrived; otherwise it builds views,
 * wires listeners, fills data and registers on EventBus. A follow toggle goes through
 * AttentionApi, and success comes back as an AttentionEvent that flips the local follow flag and
 * redraws the follow controls; like changes arrive as LikeEvent. The collapsing app bar decides
 * whether the sticky follow button shows, and each resume-to-pause interval is reported to
 * AuthorTracker.
 */
package com.norvarel.game.words.authorhome.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.donkingliang.labels.LabelsView;
import com.norvarel.framework.annotation.Route;
import com.norvarel.framework.core.utils.ScreenUtil;
import com.norvarel.framework.router.Router;
import com.norvarel.framework.router.support.RouteParams;
import com.norvarel.framework.ui.toast.ToastUtil;
import com.norvarel.game.common.utils.StatusBarHelper;
import com.norvarel.game.words.AppContext;
import com.norvarel.game.words.R;
import com.norvarel.game.words.authorhome.AppBarStateChangeListener;
import com.norvarel.game.words.authorhome.AttentionEvent;
import com.norvarel.game.words.authorhome.AuthorTracker;
import com.norvarel.game.words.authorhome.AuthorVideoPager;
import com.norvarel.game.words.authorhome.LikeEvent;
import com.norvarel.game.words.authorhome.VideoGridDecoration;
import com.norvarel.game.words.authorhome.adapter.VideoListAdapter;
import com.norvarel.game.words.authorhome.model.AuthorInfoModel;
import com.norvarel.game.words.base.ActivityDelegate;
import com.norvarel.game.words.util.ActivityUtils;
import com.norvarel.game.words.main.attention.AttentionApi;
import com.norvarel.game.words.main.live_video.model.LiveVideoModel;
import com.norvarel.game.words.request.ApiCallback;
import com.norvarel.game.words.request.GameApiException;
import com.norvarel.game.words.ui.BaseActivity;
import com.norvarel.qukan.ui.recycler.AdvancedRecyclerView;
import com.norvarel.qukan.ui.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用户主页 activity
 */
@Route("/User/UserDetail")
public class AuthorHomeActivity extends BaseActivity {

    /**
     * Request code for the video player route; onActivityResult only accepts results that carry
     * this code.
     */
    public static final int    REQUEST_CODE = 999;
    /**
     * Route parameters read in initData. Each defaults to an empty string when absent, and they
     * are passed to the AuthorTracker reports.
     */
    private             String authorId;
    private             String videoId;
    private             String gameId;

    private AuthorInfoModel authorInfo;//作者信息model

    private LinearLayout titleLayout;
    private RelativeLayout backView;
    private ImageView bgImage;//背景图片
    private CircleImageView avatar;//头像
    private TextView nickName;//昵称
    private TextView likeNum;//点赞量
    private TextView fansNum;//粉丝数目
    private TextView attentionView;//关注按钮
    private TextView authorInfoText;//作者简介
    private CircleImageView titleAvatar;//吸顶处头像
    private LinearLayout titleAttentionLayout;//吸顶处关注布局
    private LinearLayout topContentLayout;
    private RelativeLayout viewBack;
    private AdvancedRecyclerView shortVideoRecyclerView;//短视频recyclerview
    private CollapsingToolbarLayout collapsingToolbar;//toolbar
    private AppBarLayout appBarLayout;//appbar
    private Toolbar toolbar;//toolbar
    private LinearLayout contentLayout;
    private TextView videoNumText;//视频个数
    private LabelsView labels;//标签
    private View viewLine;
    private TextView titleText;//标题关注或者已关注
    private ImageView titleIcon;//icon
    private TextView fansText;

    /**
     * Handed to videoAdapter when it is built. The code here only clears and refills this same
     * instance and never reassigns it.
     */
    private List<LiveVideoModel> videoList;//视频列表
    private VideoGridDecoration gridDecoration;//视频分割线
    private VideoListAdapter    videoAdapter;//短视频适配器

    private AuthorVideoPager videoPager;
    /**
     * Set on every onResume and read in onPause to measure how long the page stayed visible.
     */
    private long             resumeTime      = 0;//停留时间记录，用于上报行为

    private AlertDialog.Builder attentionDialogBuilder;//取消关注dialog
    /**
     * Starts true, so the sticky follow layout stays hidden until the first COLLAPSED callback.
     * Only EXPANDED and COLLAPSED change it, so during IDLE it keeps the last extreme value.
     */
    private boolean             appBarExpanded = true;//appbar是否展开状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the layout is inflated because it decides whether the screen can be
        // shown at all; it may already have called finish().
        initData();
        // initData has already shown a toast and finished the activity here. Returning skips the
        // view lookups and binding that would dereference the null model, so EventBus is never
        // registered in this case.
        if (authorInfo == null) {
            return;
        }
        setContentView(R.layout.activity_author_home);
        initViews();
        bindListeners();
        bindData();
        // Registration comes last because both event handlers use authorInfo and the views, which
        // exist only after the calls above.
        registerEventBus();
    }

    @Override
    protected ActivityDelegate createPresenter() {
        return null;
    }

    @Override
    protected void onPrepareViews() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // elapsedRealtime is monotonic milliseconds, so changes to the wall clock do not skew the
        // measured stay.
        resumeTime = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Milliseconds since the matching onResume; each resume/pause pair is reported on its own.
        long leaveTime = SystemClock.elapsedRealtime() - resumeTime;
        AuthorTracker.reportStayTime(leaveTime, videoId, authorId, gameId);
    }

    //点赞列表刷新
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeEvent(LikeEvent likeEvent) {
        // Adjusts the stored like count by one per event. For example, with likeCount 10, liked
        // true gives 11 and false gives 9. A null event leaves the count as it was but still
        // rewrites both the label and the model.
        int count = authorInfo.getAuthor().likeCount;
        if (likeEvent != null) count = likeEvent.liked ? ++count : --count;
        likeNum.setText(ActivityUtils.formatCount(count));
        authorInfo.getAuthor().setLikeCount(count);
    }

    //关注回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAttentionEvent(AttentionEvent attentionEvent) {
        // Toggles the follow flag without reading any field of the event, so every AttentionEvent
        // received flips it. The fan count moves the same way: an unfollowed author with 5 fans
        // becomes followed with 6.
        authorInfo.getAuthor().setFollowed(!authorInfo.getAuthor().isFollowed());
        authorInfo.getAuthor().setFansCount(authorInfo.getAuthor().isFollowed() ? authorInfo.getAuthor().getFansCount() + 1 : authorInfo.getAuthor().getFansCount() - 1);
        // Redraws every follow-related view from the updated model.
        refreshAttentionState();

    }

    /**
     * 绑定数据
     */
    private void bindData() {
        //头像
        avatar.asCircle().setError(R.mipmap.icon_avatar_default).setImage(authorInfo.getAuthor().getAvatar());
        //头像
        titleAvatar.setError(R.mipmap.icon_avatar_default).setImage(authorInfo.getAuthor().getAvatar());
        //昵称
        nickName.setText(authorInfo.getAuthor().getNickname());
        int like = authorInfo.getAuthor().likeCount;
        //点赞数目
        likeNum.setText(ActivityUtils.formatCount(like));
        // Fills the grid's list from the model. When attention is enabled, refreshAttentionState
        // later clears and refills it from the same source, so entries are not doubled.
        videoList.addAll(authorInfo.getVideos().getList());
        //短视频列表曝光
        for (int i = 0; i < authorInfo.getVideos().getList().size(); i++) {
            AuthorTracker.reportVideoAction("exposure"
                    , authorInfo.getVideos().getList().get(i).getVideoId(),
                    authorId,
                    authorInfo.getVideos().getList().get(i).getAppId());
        }
        // Uses the model's total count, not the size of the loaded list.
        videoNumText.setText("作品 " + authorInfo.getVideos().getTotal() + "个");
        // An empty list switches the recycler to its empty view; otherwise the content view is
        // shown and loading is marked complete.
        if (videoList.isEmpty()) {
            shortVideoRecyclerView.showEmpty();
        } else {
            videoAdapter.setState(1);
            shortVideoRecyclerView.showContent();
            shortVideoRecyclerView.loadComplete();
        }
        //标签
        List<String> datas = new ArrayList<>();
        List<AuthorInfoModel.TagModel> tags = authorInfo.getAuthor().getTags();
        // Null or empty tags leave datas empty, which hides the labels view below.
        if (tags != null && !tags.isEmpty()) {
            for (int i = 0; i < tags.size(); i++) {
                datas.add(tags.get(i).getName());
            }
        }
        if (datas.isEmpty()) {
            labels.setVisibility(View.GONE);
        } else {
            labels.setVisibility(View.VISIBLE);
            labels.setLabels(datas);
        }
        //作者简介
        String content = authorInfo.getAuthor().getDescription();
        authorInfoText.setVisibility(View.VISIBLE);

        // TextUtils.isEmpty covers both null and an empty string, so either falls back to the
        // default welcome text.
        if (TextUtils.isEmpty(content)) {
            content = "欢迎你访问我的主页~";
        }

        authorInfoText.setText(content);

        viewLine.setVisibility(View.VISIBLE);
        //是否有关注
        refreshAttentionState();

    }

    private void initData() {
        videoList = new ArrayList<>();
        if (getIntent() != null) {
            // Reads the model and ids the caller put into the route; the model arrives as a plain
            // Object and is cast.
            RouteParams routeParams = RouteParams.getInstance(getIntent());
            authorInfo = (AuthorInfoModel) routeParams.getObject("author_info_model");
            videoId = routeParams.getString("author_info_video_id", "");
            gameId = routeParams.getString("author_info_game_id", "");
            authorId = routeParams.getString("author_info_author_id", "");
        }
        if (authorInfo == null) {
            ToastUtil.show("该用户已飞向月球，换一个试试吧~");
            // finish() does not return from this method, so the page-show report below still runs
            // in this case, with whatever ids were read.
            finish();
        }
        AuthorTracker.reportPageShow(videoId, authorId, gameId);
    }

    /**
     * 初始化view控件
     */
    private void initViews() {

        backView = (RelativeLayout) findViewById(R.id.userhome_page_view_back);
        bgImage = (ImageView) findViewById(R.id.userhome_iv_bg_image);
        avatar = (CircleImageView) findViewById(R.id.userhome_iv_avatar);
        nickName = (TextView) findViewById(R.id.userhome_tv_nick_name);
        titleLayout = (LinearLayout) findViewById(R.id.userhome_title_layout);
        topContentLayout = (LinearLayout) findViewById(R.id.userhome_top_content_layout);
        likeNum = (TextView) findViewById(R.id.userhome_like_num);
        fansNum = (TextView) findViewById(R.id.userhome_fans_num);
        attentionView = (TextView) findViewById(R.id.userhome_attention);
        authorInfoText = (TextView) findViewById(R.id.userhome_text_auth_info);
        titleAvatar = (CircleImageView) findViewById(R.id.userhome_title_avatar);
        titleAttentionLayout = (LinearLayout) findViewById(R.id.userhome_ll_title_attention);
        viewBack = (RelativeLayout) findViewById(R.id.userhome_view_back);
        toolbar = (Toolbar) findViewById(R.id.userhome_toolbar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.userhome_collapsing_toolbar_layout);
        appBarLayout = (AppBarLayout) findViewById(R.id.userhome_appbar_layout);
        contentLayout = (LinearLayout) findViewById(R.id.userhome_content_layout);
        shortVideoRecyclerView = (AdvancedRecyclerView) findViewById(R.id.userhome_short_video_recycler_view);
        videoNumText = (TextView) findViewById(R.id.userhome_text_video_num);
        labels = (LabelsView) findViewById(R.id.userhome_labels);
        viewLine = findViewById(R.id.userhome_view_line);
        titleText = (TextView) findViewById(R.id.userhome_title_text);
        titleIcon = (ImageView) findViewById(R.id.userhome_title_iv);
        fansText = (TextView) findViewById(R.id.userhome_text_fans);
        //短视频
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        shortVideoRecyclerView.setLayoutManager(layoutManager);
        gridDecoration = new VideoGridDecoration(3, ScreenUtil.dpToPx(10.0F), false);
        shortVideoRecyclerView.getRecyclerView().addItemDecoration(gridDecoration);
        videoAdapter = new VideoListAdapter(this, videoList);
        // Opens the player with the clicked list and position. The request code routes the
        // player's result back to onActivityResult, and the click is reported after navigation
        // starts.
        videoAdapter.setOnVideoClickListener(new VideoListAdapter.OnVideoClickListener() {
            @Override
            public void onVideoClick(List<LiveVideoModel> videos, int position) {
                Bundle bundle = new Bundle();
                // The raw cast requires the list the adapter passes back to be an ArrayList.
                bundle.putParcelableArrayList("author_info_video_list", (ArrayList) videos);
                bundle.putInt("author_info_video_position", position);
                bundle.putBoolean("is_from_mine", true);
                Router.build("/User/UserDetailPlayVideo").with(bundle).requestCode(REQUEST_CODE).go(AuthorHomeActivity.this);
                AuthorTracker.reportVideoAction("click", videos.get(position).getVideoId(),
                        authorId,
                        videos.get(position).getAppId());
            }
        });
        shortVideoRecyclerView.setAdapter(videoAdapter);
        shortVideoRecyclerView.setRefreshEnable(false);
        shortVideoRecyclerView.setEndVisible(true);
        // Named "AuthorVideo" and attached to the recycler in bindListeners.
        videoPager = new AuthorVideoPager(this, "AuthorVideo");


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent is ignored. Only a non-empty list returned by the player replaces the
        // grid contents, and the adapter is then notified.
        if (requestCode == REQUEST_CODE && data != null) {
            List<LiveVideoModel> datas = data.getParcelableArrayListExtra("author_info_video_list");
            if (!datas.isEmpty()) {
                videoList.clear();
                videoList.addAll(datas);
                videoAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 视图绑定操作
     */
    private void bindListeners() {
        // Attaches the pager created in initViews, so initViews must run before this method.
        shortVideoRecyclerView.setPager(videoPager);
        //appbar监听状态
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // IDLE is not handled, so while the bar is mid-scroll the sticky layout and
                // appBarExpanded keep their last values.
                if (state == State.EXPANDED) {//展开状态
                    appBarExpanded = true;
                    titleAttentionLayout.setVisibility(View.GONE);
                } else if (state == State.COLLAPSED) {//折叠
                    // The app-wide attentionEnabled setting gates the sticky follow button, even
                    // when the bar is collapsed.
                    if (AppContext.getInstance().getConfig().settings.attentionEnabled) {
                        titleAttentionLayout.setVisibility(View.VISIBLE);
                    } else {
                        titleAttentionLayout.setVisibility(View.GONE);
                    }
                    appBarExpanded = false;
                }
            }
        });

        viewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        //已关注布局关注
        attentionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAttentionClick();
            }
        });

        //吸顶布局关注
        titleAttentionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAttentionClick();
            }
        });
    }


    /**
     * 关注按钮事件
     */
    private void onAttentionClick() {

        // Reports the follow state as it is before any change, so the tracker sees the state at
        // click time.
        AuthorTracker.reportAttentionClick(videoId, authorId, gameId, authorInfo.getAuthor().followed);

        // If already following, a confirmation dialog appears: its positive button ("keep
        // following") only dismisses, and its negative button ("unfollow") calls followAuthor. If
        // not following, the follow request is sent at once.
        if (authorInfo.getAuthor().isFollowed()) {
            // A new builder is created on every click and kept in the field.
            attentionDialogBuilder = new AlertDialog.Builder(this)
                    .setTitle("取消关注")
                    .setMessage("取消关注后，将无法第一时间获取她/他的视频动态")
                    .setPositiveButton("继续关注", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("取消关注", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            followAuthor();
                            dialog.dismiss();
                        }
                    });
            attentionDialogBuilder.create().show();
        } else {
            followAuthor();
        }
    }

    //关注/取消关注接口
    private void followAuthor() {
        // Requests the opposite of the current flag. Local state stays unchanged until success
        // posts an AttentionEvent, which onAttentionEvent receives on the main thread and uses to
        // flip the flag and fan count. On failure only the error message is shown.
        AttentionApi.changeAttention(this, authorId, !authorInfo.getAuthor().isFollowed(), new ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                // Posted on the default bus, so any other registered subscriber receives it as
                // well as this activity.
                EventBus.getDefault().post(new AttentionEvent(authorId, true, false, false));
            }

            @Override
            public void onFailure(GameApiException e) {
                ToastUtil.show(e.message);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 刷新关注的状态
     */
    private void refreshAttentionState() {

        // When attention is disabled, every follow and fan view is hidden, but the texts and
        // styles below are still set.
        if (AppContext.getInstance().getConfig().settings.attentionEnabled) {
            // The sticky follow layout is visible only while the app bar is collapsed.
            if (!appBarExpanded) {
                titleAttentionLayout.setVisibility(View.VISIBLE);
            } else {
                titleAttentionLayout.setVisibility(View.GONE);
            }
            attentionView.setVisibility(View.VISIBLE);
            fansNum.setVisibility(View.VISIBLE);
            fansText.setVisibility(View.VISIBLE);
            // Copies the follow flag into each video model through setHasFocus, then rebuilds
            // videoList from that same list.
            for (int i = 0; i < authorInfo.getVideos().getList().size(); i++) {
                authorInfo.getVideos().getList().get(i).setHasFocus(authorInfo.getAuthor().isFollowed());
            }
            videoList.clear();
            videoList.addAll(authorInfo.getVideos().getList());

        } else {
            titleAttentionLayout.setVisibility(View.GONE);
            attentionView.setVisibility(View.GONE);
            fansNum.setVisibility(View.GONE);
            fansText.setVisibility(View.GONE);
        }
        // Set whatever the visibility, so the fan count matches the model once the views are
        // shown.
        fansNum.setText("" + authorInfo.getAuthor().getFansCount());
        attentionView.setText(authorInfo.getAuthor().isFollowed() ? "已关注" : "关注");
        titleText.setText(authorInfo.getAuthor().isFollowed() ? "已关注" : "关注");
        // The plus icon beside the sticky label appears only when the author is not followed.
        titleIcon.setVisibility(authorInfo.getAuthor().isFollowed() ? View.GONE : View.VISIBLE);
        attentionView.setBackground(authorInfo.getAuthor().isFollowed() ?
                getResources().getDrawable(R.drawable.bg_already_attention)
                : getResources().getDrawable(R.drawable.bg_attention));
        titleText.setTextColor(authorInfo.getAuthor().isFollowed() ?
                getResources().getColor(R.color.color_attention_text)
                : getResources().getColor(R.color.color_no_attention_text));
        titleAttentionLayout.setBackground(authorInfo.getAuthor().isFollowed() ?
                getResources().getDrawable(R.drawable.bg_title_already_attention)
                : getResources().getDrawable(R.drawable.bg_title_attention));
        attentionView.setTextColor(authorInfo.getAuthor().isFollowed() ?
                getResources().getColor(R.color.color_attention_text)
                : getResources().getColor(R.color.color_1319_black));
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_attention);
        // The left attention icon and its 4-pixel padding apply only when not followed; a followed
        // state shows plain text with no padding.
        attentionView.setCompoundDrawablesWithIntrinsicBounds(authorInfo.getAuthor().isFollowed() ? null : drawable, null, null, null);
        attentionView.setCompoundDrawablePadding(authorInfo.getAuthor().isFollowed() ? 0 : 4);
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // The check is needed because onCreate skips registration when no model arrived, and
        // unregistering an object that was never registered is avoided.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onPostCreate() {
        // Sets a fixed dark status bar color, parsed from a hex string.
        StatusBarHelper.setStatusBarColor(this, Color.parseColor("#121319"), 0);
    }

    @Override
    public Context getContext() {
        // Returns the application context rather than this activity.
        return getApplicationContext();
    }

}
