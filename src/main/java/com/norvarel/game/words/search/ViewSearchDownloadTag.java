/*
 * Shows a search result's download status as a tag, a progress bar or a status text, all inflated
 * from view_download_tag. The base class supplies a UiState after each poll, and this class
 * decides which of the three views is visible and what it says. When no download is active and the
 * app is neither installed nor downloaded, the tag shows the formatted package size in place of a
 * fixed label.
 */
package com.norvarel.game.words.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvarel.game.words.R;
import com.norvarel.game.words.request.model.SearchItem;
import com.norvarel.game.words.util.FormatUtils;

public class ViewSearchDownloadTag extends ViewSearchDownloadView {

    private ProgressBar progressBar;

    private TextView tagText;

    private TextView textView;

    public ViewSearchDownloadTag(Context context) {
        this(context, null);
    }

    public ViewSearchDownloadTag(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewSearchDownloadTag(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getViewLayoutId() {
        return R.layout.view_download_tag;
    }

    @Override
    protected void initViews() {
        progressBar = findViewById(R.id.view_download_progress);
        textView = findViewById(R.id.view_text);
        // The tag reuses the view_download_btn id but is held as a TextView, and no click listener
        // is set on it here.
        tagText = findViewById(R.id.view_download_btn);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void updateState(UiState uiState) {
        // The label is worked out first for the idle branch. A size above 0 replaces 下载 with
        // FormatUtils.formatSize of that size, while a size of 0 or below keeps 下载.
        SearchItem model = this.getModel();

        String downloadText = "下载";
        if(model.getSize() > 0) {
            downloadText = FormatUtils.formatSize(model.getSize());
        }

        // All three views start hidden so each branch below shows only what it needs.
        tagText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);
        // Installed takes precedence over downloaded, and both take precedence over the download
        // state.
        if (uiState.getInstalled()) {
            tagText.setTextColor(0xFFFFFFFF);
            tagText.setBackgroundResource(R.drawable.qapp_bg_search_download_tag);
            tagText.setVisibility(View.VISIBLE);
            tagText.setText("打开");
        } else if (uiState.getDownloaded()) {
            tagText.setVisibility(View.VISIBLE);
            tagText.setTextColor(0xFFFFFFFF);
            tagText.setBackgroundResource(R.drawable.qapp_bg_search_install_btn);
            tagText.setText("安装");
        } else {
            tagText.setTextColor(0xFFFFFFFF);
            tagText.setBackgroundResource(R.drawable.qapp_bg_search_download_tag);
            switch (uiState.getState()) {
                case Downloading:
                    tagText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.VISIBLE);
                    // A progress of 75 sets the bar to 75 and the text to 75%; a URL missing from
                    // the progress map gives 0.
                    progressBar.setProgress(uiState.getProgress());
                    textView.setText(uiState.getProgress() + "%");
                    break;
                // PreStart, Start and Wait show a status text instead of a percentage, and the bar
                // keeps whatever progress it was last given.
                case PreStart:
                    tagText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText("准备");
                    break;
                case Start:
                    tagText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText("等待");
                    break;
                case Wait:
                    tagText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText("等待");
                    break;
                case Pause:
                case Fail:
                case Success:
                case Unknown:
                    tagText.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    textView.setVisibility(View.GONE);
                    tagText.setText(downloadText);
                    break;
                default:
                    break;
            }
        }
    }
}
