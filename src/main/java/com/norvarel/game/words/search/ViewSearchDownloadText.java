/*
 * Shows a search result's download status as a text-styled button, a progress bar or a status
 * text, all inflated from view_download_text. The base class calls updateState with each polled
 * UiState, and this class picks which widget is visible along with its label, color and
 * background. Only the button gets a click listener; it forwards the current model to
 * SearchGameHelper.handleClick.
 */
package com.norvarel.game.words.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvarel.game.words.R;

public class ViewSearchDownloadText extends ViewSearchDownloadView {

    private ProgressBar progressBar;

    private Button downloadButton;

    private TextView textView;

    public ViewSearchDownloadText(Context context) {
        this(context, null);
    }

    public ViewSearchDownloadText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewSearchDownloadText(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getViewLayoutId() {
        return R.layout.view_download_text;
    }

    @Override
    protected void initViews() {
        progressBar = findViewById(R.id.view_download_progress);
        textView = findViewById(R.id.view_text);
        // These are assigned during the base constructor, and since the fields declare no
        // initializer they keep these values once this class's constructor finishes.
        downloadButton = findViewById(R.id.view_download_btn);
        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The model is read at click time, so a later setDownloadInfo changes what a click
                // acts on without registering the listener again.
                SearchGameHelper.handleClick(ViewSearchDownloadText.this.getContext(), ViewSearchDownloadText.this.getModel());
            }
        });
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void updateState(UiState uiState) {
        // Resetting all three views to GONE first keeps a widget from a previous state from
        // lingering when the branch below shows a different one.
        downloadButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);

        // Checked in the order installed, downloaded, then download state, so an installed app
        // shows only the button even while a download is running.
        if (uiState.getInstalled()) {
            downloadButton.setTextColor(0xFFFF6161);
            downloadButton.setBackgroundResource(R.drawable.qapp_bg_search_download_text);
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setText("打开");
        } else if (uiState.getDownloaded()) {
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setTextColor(0xFFFFFFFF);
            downloadButton.setBackgroundResource(R.drawable.qapp_bg_search_install_btn);
            downloadButton.setText("安装");
        } else {
            // Set for every remaining state, so the button drops the install background it may
            // have kept from an earlier downloaded state.
            downloadButton.setTextColor(0xFFFF6161);
            downloadButton.setBackgroundResource(R.drawable.qapp_bg_search_download_text);

            switch (uiState.getState()) {
                case Downloading:
                    downloadButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.VISIBLE);
                    // With progress 30 the bar fills to 30 and the text reads 30%.
                    progressBar.setProgress(uiState.getProgress());
                    textView.setText(uiState.getProgress() + "%");
                    break;
                case PreStart:
                    downloadButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText("准备");
                    break;
                case Start:
                    downloadButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText("等待");
                    break;
                case Wait:
                    downloadButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText("等待");
                    break;
                // Every state that is not an active or queued download falls back to the 下载
                // button, including Success when no downloaded file was found.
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
