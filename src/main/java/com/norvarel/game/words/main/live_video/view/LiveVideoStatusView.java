/*
 * Status overlay for the live video page that holds three containers, for loading, error and empty
 * content, plus a back icon, all from one inflated layout. Each show method makes one container
 * visible and hides the other two, and each set method replaces a container's contents with a view
 * the caller supplies. The getters look up fixed child ids inside the error and no-content
 * containers, so they search whatever those containers hold at the time, including views added
 * through the set methods.
 */
package com.norvarel.game.words.main.live_video.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvarel.game.words.R;

/**
 * 直播页面的状态view,具备展示进度条，错误页面，无内容，设置view的功能
 */
public class LiveVideoStatusView extends FrameLayout {

    private FrameLayout errorContainer;
    private LinearLayout progressContainer;
    private LinearLayout noContentContainer;
    private ImageView backView;

    public LiveVideoStatusView(@NonNull Context context) {
        super(context);
        initView();
    }

    public LiveVideoStatusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveVideoStatusView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with a non-null root attaches the layout as this view's children, so the
        // findViewById calls below search it.
        LayoutInflater.from(getContext()).inflate(R.layout.live_video_status_layout, this);
        errorContainer = findViewById(R.id.fl_error);
        progressContainer = findViewById(R.id.fl_progress);
        noContentContainer = findViewById(R.id.fl_no_content);
        backView = findViewById(R.id.iv_back);
        // Hidden by default; callers show it and attach handlers through getBackView.
        backView.setVisibility(GONE);
    }

    public ImageView getBackView() {
        return backView;
    }

    /**
     * 只展示进度 progressbar
     */
    public void showProgress() {
        errorContainer.setVisibility(GONE);
        noContentContainer.setVisibility(GONE);
        progressContainer.setVisibility(VISIBLE);
    }

    /**
     * 只展示error
     */
    public void showError() {
        errorContainer.setVisibility(VISIBLE);
        progressContainer.setVisibility(GONE);
        noContentContainer.setVisibility(GONE);
    }

    public void showNoContent() {
        errorContainer.setVisibility(GONE);
        progressContainer.setVisibility(GONE);
        noContentContainer.setVisibility(VISIBLE);
    }

    /**
     * 给进度条container 添加进度view
     *
     * @param progressView
     */
    public void setProgressView(View progressView) {
        if (progressContainer != null) {
            // Removing the old children first makes each call replace the previous view instead of
            // stacking a new one.
            progressContainer.removeAllViews();
            progressContainer.addView(progressView);
        }
    }

    /**
     * 给错误情况添加错误界面
     *
     * @param errorView
     */
    public void setErrorView(View errorView) {
        if (errorContainer != null) {
            errorContainer.removeAllViews();
            errorContainer.addView(errorView);
        }
    }

    /**
     * 给无内容界面添加无内容的布局
     *
     * @param contentView
     */
    public void setNoContent(View contentView) {
        if (noContentContainer != null) {
            noContentContainer.removeAllViews();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
            );
            params.gravity = Gravity.CENTER;
            noContentContainer.addView(contentView, params);
        }

    }

    public LinearLayout getLlNoContent() {
        return noContentContainer;
    }


    /**
     * Searches the current error content; findViewById returns null when a view supplied through
     * setErrorView lacks this id, and the same holds for the other getters below.
     */
    public ImageView getIvError() {
        return errorContainer.findViewById(R.id.ivNoNet);
    }

    public TextView getTvNoContent() {
        return noContentContainer.findViewById(R.id.tvEmptyText);
    }

    public TextView getBtnNoContent() {
        return noContentContainer.findViewById(R.id.tvEmptyBtn);
    }

    public TextView getBtnError() {
        return errorContainer.findViewById(R.id.tvNoNetBtn);
    }

    public TextView getTvErrorContent() {
        return errorContainer.findViewById(R.id.tvNoNetLine1);
    }
}
