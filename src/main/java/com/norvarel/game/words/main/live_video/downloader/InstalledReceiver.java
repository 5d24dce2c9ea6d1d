package com.norvarel.game.words.main.live_video.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

/**
 * A game was installed or removed: the download lists redraw their rows (open or install).
 */
public class InstalledReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            EventBus.getDefault().post(new DownloaderFragment.DownloadStateEvent(2));
        }
    }
}
