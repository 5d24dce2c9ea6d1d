package com.norvarel.game.words.main.live_video.downloader;

import android.view.View;
import android.widget.TextView;

/**
 * A row of the 下载完成 page whose game is downloading again.
 */
public class DownloadingItem extends DownloaderItem {

    public DownloadingItem(int type) {
        super(type);
    }

    @Override
    protected void bindState(View row, TextView info, TextView action, DownLoadItemView downloadView) {
        info.setText(data.getDesc());
        action.setText("下载");
        bindDownload(downloadView, 2);
    }
}
