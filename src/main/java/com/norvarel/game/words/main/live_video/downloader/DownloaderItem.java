package com.norvarel.game.words.main.live_video.downloader;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvarel.game.words.R;
import com.norvarel.game.words.request.model.DownloaderEntity;
import com.norvarel.qukan.ui.imageloader.ImageLoader;

/**
 * One row of a download list: its view type (the tab index) and entry, bound into the row view.
 */
public abstract class DownloaderItem {

    private final int type;
    protected DownloaderEntity.DownloadEntity data;

    public DownloaderItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setData(DownloaderEntity.DownloadEntity data) {
        this.data = data;
    }

    public DownloaderEntity.DownloadEntity getData() {
        return data;
    }

    /**
     * Icon and name of the game, then what the row type shows.
     */
    public void bind(View row) {
        ImageLoader.with(row.getContext()).load(data.getIcon()).into((ImageView) row.findViewById(R.id.iv_download_icon));
        ((TextView) row.findViewById(R.id.tv_download_name)).setText(data.getAppName());
        bindState(row, (TextView) row.findViewById(R.id.tv_download_info), (TextView) row.findViewById(R.id.tv_download_action),
                (DownLoadItemView) row.findViewById(R.id.view_download_item));
    }

    protected abstract void bindState(View row, TextView info, TextView action, DownLoadItemView downloadView);

    /**
     * The row's download control for this entry, as seen from the list page fromPage.
     */
    protected void bindDownload(DownLoadItemView downloadView, int fromPage) {
        downloadView.setVisibility(View.VISIBLE);
        downloadView.setDownloaderManager(DownloaderAdapter.DOWNLOADER);
        downloadView.setFromPage(fromPage);
        downloadView.setDownloadLogModelInner(data);
        downloadView.setDownloadInfo(data.getPackageName() == null ? "" : data.getPackageName(),
                data.getDownloadUrl() == null ? "" : data.getDownloadUrl(), fromPage);
    }
}
