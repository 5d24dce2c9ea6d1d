package com.norvarel.game.words.main.live_video.downloader;

import android.view.View;
import android.widget.TextView;

/**
 * A game of the 免下载 page: played without a package, so no download control.
 */
public class FreeDownloadItem extends DownloaderItem {

    public FreeDownloadItem(int type) {
        super(type);
    }

    @Override
    protected void bindState(View row, TextView info, TextView action, DownLoadItemView downloadView) {
        info.setText(data.getDesc());
        action.setText("");
        downloadView.setVisibility(View.GONE);
    }
}
