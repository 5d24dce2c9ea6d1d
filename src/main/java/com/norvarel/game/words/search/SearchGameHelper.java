package com.norvarel.game.words.search;

import android.content.Context;
import android.text.TextUtils;

import com.norvarel.framework.core.utils.ApkUtils;
import com.norvarel.framework.ui.toast.ToastUtil;
import com.norvarel.game.words.main.live_video.downloader.DownloadHelper;
import com.norvarel.game.words.main.live_video.downloader.Downloader;
import com.norvarel.game.words.report.ReportHelper;
import com.norvarel.game.words.request.model.SearchItem;
import com.norvarel.game.words.util.ActivityUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * What a tap on a search game does: open it when installed, install its downloaded package, or
 * download it (a web game opens its page). The download controls read each URL's state from the
 * shared downloader and its percentage from progressMap.
 */
public class SearchGameHelper {

  /** The shared download tasks, by URL. */
  public static final Downloader downloader = new Downloader();

  /** Percent done of each URL downloading from the search page; a missing (null) URL has none. */
  public static final Map<String, Integer> progressMap = Collections.synchronizedMap(new HashMap<>());

  public static void handleClick(Context context, SearchItem item) {
    if (item == null) {
      return;
    }
    if (item.isWebGame()) {
      ReportHelper.openUrl(context, item.getGameUrl());
      return;
    }
    if (isAppInstalled(context, item.getPackageName())) {
      ActivityUtils.launchApp(context, item.getPackageName());
      return;
    }
    File file = getDownloadedFile(context, item.getDownloadUrl());
    if (file != null) {
      ApkUtils.install(context, file.getAbsolutePath());
      return;
    }
    final String url = item.getDownloadUrl();
    if (TextUtils.isEmpty(url)) {
      ToastUtil.showWarning("哎呀,游戏竟然不见了");
      return;
    }
    downloader.download(context.getApplicationContext(), url, -1, true, new Downloader.DownloadCallback() {
      @Override
      public void onStart(String path, int code, String u) {
        progressMap.put(url, 0);
      }

      @Override
      public void onProgress(long current, long total, int code, String u) {
        if (total > 0) {
          progressMap.put(url, (int) (current * 100 / total));
        }
      }

      @Override
      public void onError(Throwable e, int code, String u) {
        progressMap.remove(url);
        ToastUtil.showWarning("下载失败了，晚点再试吧~");
      }

      @Override
      public void onComplete(String path, int code, String u) {
        progressMap.remove(url);
      }

      @Override
      public void onPause(int code, String u) {
      }

      @Override
      public long getOwnerId() {
        return url.hashCode();
      }
    });
  }

  public static boolean isAppInstalled(Context context, String packageName) {
    return ActivityUtils.isAppInstalled(context, packageName);
  }

  /**
   * The URL's downloaded package, or null while it is not (fully) there.
   */
  public static File getDownloadedFile(Context context, String url) {
    String path = DownloadHelper.getApkPath(context, url);
    return DownloadHelper.isDownloaded(path) ? new File(path) : null;
  }
}
