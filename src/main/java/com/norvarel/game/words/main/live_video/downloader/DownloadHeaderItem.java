package com.norvarel.game.words.main.live_video.downloader;

import android.view.View;
import android.widget.TextView;

/**
 * A row of the 正在下载 page: the stored progress and the download control.
 */
public class DownloadHeaderItem extends DownloaderItem {

    public DownloadHeaderItem(int type) {
        super(type);
    }

    @Override
    protected void bindState(View row, TextView info, TextView action, DownLoadItemView downloadView) {
        info.setText(data.getDetail() != null ? data.getDetail().getProgressText() : "");
        action.setText("下载");
        bindDownload(downloadView, 1);
    }
}
