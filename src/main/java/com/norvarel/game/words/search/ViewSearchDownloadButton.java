/*
 * Shows a search result's download status as a button, a progress bar or a status text, all
 * inflated from view_download_btn. The base class polls the download state and passes each UiState
 * to updateState, which only decides visibility, colors and labels. A click on the button hands
 * the current model to SearchGameHelper.handleClick. A click on the status text only shows a
 * toast, and that text is the only clickable view while a download is running or queued.
 */
package com.norvarel.game.words.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvarel.framework.ui.toast.ToastUtil;
import com.norvarel.game.words.R;

public class ViewSearchDownloadButton extends ViewSearchDownloadView {

    private ProgressBar progressBar;

    private Button downloadButton;

    private TextView textView;

    public ViewSearchDownloadButton(Context context) {
        this(context, null);
    }

    public ViewSearchDownloadButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewSearchDownloadButton(Context context, AttributeSet attrs,
                                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getViewLayoutId() {
        return R.layout.view_download_btn;
    }

    @Override
    protected void initViews() {
        // This runs from the base constructor before this class's constructor body. The view
        // fields have no initializers, so the values assigned here are not overwritten afterwards.
        progressBar = findViewById(R.id.view_download_progress);
        textView = findViewById(R.id.view_text);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtil.show("下载中，你可在“个人中心-下载管理”查看~");
            }
        });
        downloadButton = findViewById(R.id.view_download_btn);
        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // getModel() returns whatever setDownloadInfo last stored, so a click before any
                // binding passes null.
                SearchGameHelper.handleClick(ViewSearchDownloadButton.this.getContext(),
                        ViewSearchDownloadButton.this.getModel());
            }
        });
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void updateState(UiState uiState) {
        // Every widget is hidden first so each branch below only has to show its own; without
        // this, a view left visible by an earlier state would stay on screen.
        downloadButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);

        // installed wins over downloaded, which wins over the download state, so an installed app
        // that still has its file on disk shows 打开.
        if (uiState.getInstalled()) {
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setBackgroundResource(R.drawable.qapp_bg_search_play_btn);
            downloadButton.setTextColor(0xFF24221D);
            downloadButton.setText("打开");
        } else if (uiState.getDownloaded()) {
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setBackgroundResource(R.drawable.qapp_bg_search_install_btn);
            downloadButton.setTextColor(0xFFFFFFFF);
            downloadButton.setText("安装");
        } else {
            downloadButton.setTextColor(0xFF24221D);
            downloadButton.setBackgroundResource(R.drawable.qapp_bg_search_play_btn);
            switch (uiState.getState()) {
                case Downloading:
                    downloadButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.VISIBLE);

                    // progress comes from the helper's progress map and is 0 when the URL has no
                    // entry; a value of 42 sets the bar to 42 and the text to 42%.
                    progressBar.setProgress(uiState.getProgress());
                    textView.setText(uiState.getProgress() + "%");
                    break;
                case Start:
                    downloadButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText("开始");
                    break;
                case Wait:
                    downloadButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText("等待");
                    break;
                // Unlike the tag and text variants, PreStart shows the button here instead of the
                // progress bar.
                case PreStart:
                case Pause:
                case Fail:
                case Success:
                case Unknown:
                    downloadButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    textView.setVisibility(View.GONE);
                    downloadButton.setText("下载");
                    break;
                default:
                    break;
            }
        }
    }
}
