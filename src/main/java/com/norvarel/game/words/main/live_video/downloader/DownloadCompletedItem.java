/*
 * Binds a download-list row for a finished download: the entry's description, an action label
 * chosen by whether its package is installed, and the row's download control.
 */
package com.norvarel.game.words.main.live_video.downloader;

import android.view.View;
import android.widget.TextView;

import com.norvarel.game.words.util.ActivityUtils;

/**
 * A downloaded game: 打开 when it is installed, else 安装.
 */
public class DownloadCompletedItem extends DownloaderItem {

    public DownloadCompletedItem(int type) {
        super(type);
    }

    @Override
    protected void bindState(View row, TextView info, TextView action, DownLoadItemView downloadView) {
        info.setText(data.getDesc());
        // The label is decided only when the row is bound, so it follows an install or removal
        // only after the row is bound again.
        action.setText(ActivityUtils.isAppInstalled(row.getContext(), data.getPackageName()) ? "打开" : "安装");
        // Page 2 is the same list page DownloadingItem reports, so the control sees both row kinds
        // as coming from one page.
        bindDownload(downloadView, 2);
    }
}
