package com.norvarel.game.words.main.live_video.downloader;

import android.content.Context;
import android.text.TextUtils;

import com.norvarel.framework.http.RequestUtils;
import com.norvarel.framework.http.callback.RequestCallback;
import com.norvarel.framework.http.model.APIStatus;
import com.norvarel.framework.http.model.ProgressUpdateEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads game packages to the path DownloadHelper.getApkPath gives, one task per URL shared by
 * every Downloader: the bytes go to "&lt;path&gt;.tmp" (continued with a Range request when
 * breakPoint is set) and the finished file takes the final name. Each URL's listeners and state
 * are kept in its DownloadMaper; callbacks come on the main thread.
 */
public class Downloader {

    private static final Map<String, DownloadMaper> TASKS = new HashMap<>();

    public interface DownloadCallback {
        void onStart(String path, int code, String url);

        void onProgress(long current, long total, int code, String url);

        void onError(Throwable e, int code, String url);

        void onComplete(String path, int code, String url);

        void onPause(int code, String url);

        default void onStop(int code, String url) {
        }

        default void onPreStart(int code, String url) {
        }

        default void onCancel(int code, String url) {
        }

        /**
         * The URL was already downloading: this listener joined the running task.
         */
        default void onTaskAdded(int code, String url) {
        }

        /**
         * The URL failed before and is downloading again.
         */
        default void onRestart(int code, String url) {
        }

        /**
         * A partly written file is continued.
         */
        default void onResume(int code, String url) {
        }

        /**
         * Who registered this listener: a second listener of the same owner replaces nothing and is
         * not added, and removeListener(owner) drops it.
         */
        long getOwnerId();
    }

    public void download(Context context, final String url, int type, boolean breakPoint, DownloadCallback callback) {
        final DownloadMaper maper;
        DownloadMaper.DownloaderState previous;
        synchronized (TASKS) {
            DownloadMaper task = TASKS.get(url);
            if (task == null) {
                task = new DownloadMaper();
                TASKS.put(url, task);
            }
            maper = task;
            previous = maper.getState();
            maper.addDownloader(callback);
            if (previous == DownloadMaper.DownloaderState.Start || previous == DownloadMaper.DownloaderState.Downloading) {
                callback.onTaskAdded(0, url);
                return;
            }
            maper.setTag(String.valueOf(type));
            maper.setState(DownloadMaper.DownloaderState.PreStart);
        }
        final String path = DownloadHelper.getApkPath(context, url);
        if (TextUtils.isEmpty(path)) {
            maper.setState(DownloadMaper.DownloaderState.Fail);
            for (DownloadCallback cb : listeners(maper)) {
                cb.onError(new IllegalArgumentException("no download url"), -1, url);
            }
            return;
        }
        final File temp = new File(path + ".tmp");
        boolean resuming = breakPoint && temp.exists() && temp.length() > 0;
        for (DownloadCallback cb : listeners(maper)) {
            cb.onPreStart(0, url);
        }
        maper.setState(DownloadMaper.DownloaderState.Start);
        for (DownloadCallback cb : listeners(maper)) {
            cb.onStart(path, 0, url);
            if (previous == DownloadMaper.DownloaderState.Fail) {
                cb.onRestart(0, url);
            }
            if (resuming) {
                cb.onResume(0, url);
            }
        }
        if (!breakPoint) {
            temp.delete();
        }
        new RequestUtils.Builder(url).breakPoint(breakPoint).callback(new RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                File done = new File(path);
                done.delete();
                if (!temp.renameTo(done)) {
                    onFailed(new APIStatus(-1, new java.io.IOException("cannot write " + path)));
                    return;
                }
                maper.setState(DownloadMaper.DownloaderState.Success);
                for (DownloadCallback cb : listeners(maper)) {
                    cb.onComplete(path, 0, url);
                }
            }

            @Override
            public void onFailed(APIStatus status) {
                maper.setState(DownloadMaper.DownloaderState.Fail);
                for (DownloadCallback cb : listeners(maper)) {
                    cb.onError(status.throwable, status.code, url);
                }
            }

            @Override
            public void onProgress(ProgressUpdateEvent progress) {
                maper.setState(DownloadMaper.DownloaderState.Downloading);
                for (DownloadCallback cb : listeners(maper)) {
                    cb.onProgress(progress.bytes, progress.total, 0, url);
                }
            }
        }).download(temp);
    }

    /**
     * The state of the URL's task; Unknown when it was never started.
     */
    public DownloadMaper.DownloaderState getState(String url) {
        synchronized (TASKS) {
            DownloadMaper maper = TASKS.get(url);
            return maper == null || maper.getState() == null ? DownloadMaper.DownloaderState.Unknown : maper.getState();
        }
    }

    /**
     * Drops the listeners the owner registered, from every task.
     */
    public void removeListener(long ownerId) {
        synchronized (TASKS) {
            for (DownloadMaper maper : TASKS.values()) {
                maper.removeDownloader(ownerId);
            }
        }
    }

    private static ArrayList<DownloadCallback> listeners(DownloadMaper maper) {
        synchronized (TASKS) {
            return new ArrayList<>(maper.getDownloaders());
        }
    }
}
