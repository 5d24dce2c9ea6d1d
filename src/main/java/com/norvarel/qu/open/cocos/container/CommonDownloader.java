/*
 * Downloads one URL to a file with resumable requests and retries failures. It keeps the outcome,
 * so later callers get it without a new download. A download chain starts from the constructor
 * when downloadNow is true, or from download(), and hadRunning lets only one chain start. Calling
 * download() while a chain runs only swaps in the new callback, which the running chain then uses.
 * A success stores res, a failure after the retry budget stores errStatus, and a later download()
 * replays whichever is set. Callbacks must arrive on the main thread, which checkThread enforces.
 */
package com.norvarel.qu.open.cocos.container;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.norvarel.framework.http.RequestUtils;
import com.norvarel.framework.http.callback.RequestCallback;
import com.norvarel.framework.http.model.APIStatus;
import com.norvarel.framework.http.model.ProgressUpdateEvent;
import com.norvarel.platform.log.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 自定义下载器
 */
public class CommonDownloader {

    private static final String TAG = CommonDownloader.class.getSimpleName();
    private static final int MAX_RETRY_COUNT = 3;
    private String url;
    private String destPath;
    private RequestCallback callback;
    private int maxRetryCount = MAX_RETRY_COUNT;
    private int retryCount = 0;

    /**
     * Set only once retries run out; when non-null, download() replays it instead of fetching.
     */
    private APIStatus errStatus = null;
    /**
     * The last success result; download() replays it when errStatus is null.
     */
    private Object res = null;
    /**
     * This flag is reset only when a request cannot be started, so each instance otherwise starts
     * at most one download chain.
     */
    private AtomicBoolean hadRunning = new AtomicBoolean(false);

    /**
     * maxRetryCount counts retries after the first attempt, so 3 allows up to four requests.
     */
    public CommonDownloader(String url, String destPath, int maxRetryCount, boolean downloadNow) {
        this.maxRetryCount = maxRetryCount;
        this.url = url;
        if (TextUtils.isEmpty(destPath)) {
            // Only destPath is checked; a null or empty value throws before any download starts,
            // while url is taken as given.
            throw new NullPointerException();
        }
        this.destPath = destPath;
        if (downloadNow) {
            downloadOnce();
        }
    }

    public String getDestPath() {
        return destPath;
    }

    public void download(RequestCallback callback) {
        checkThread();
        // Replaces any earlier callback, so a chain already running reports only to this most
        // recent caller.
        this.callback = callback;
        if (errStatus != null && callback != null) {
            callback.onFailed(errStatus);
        } else if (res != null && callback != null) {
            callback.onSuccess(res);
        } else {
            // With a null callback, or no stored outcome, this starts a chain only if none has
            // started yet.
            downloadOnce();
        }
    }

    private void downloadOnce() {
        // getAndSet tests and claims the flag in one atomic step, so two callers cannot both start
        // a chain.
        if (hadRunning.getAndSet(true)) {
            Log.i(TAG, "downloadJs: url = " + url + " is running!!!");
            return;
        }
        download();
    }

    /**
     * 下载失败时最多重试maxRetryCount次
     */
    private void download() {
        RequestUtils.Builder builder = new RequestUtils.Builder(url)
                .breakPoint(true)
                .callback(new RequestCallback() {
                    @Override
                    public void onSuccess(Object res) {
                        Log.i(TAG, "downloadJs: success url = " + url + "，file:" + destPath);
                        // Throws before any field is written, so a callback off the main thread
                        // leaves the stored state unchanged.
                        checkThread();
                        CommonDownloader.this.res = res;
                        if (callback != null) {
                            callback.onSuccess(res);
                        }
                    }

                    @Override
                    public void onFailed(APIStatus errorStatus) {
                        Log.i(TAG, "downloadJs: failed url = " + url + "，file:" + destPath);
                        checkThread();
                        // Example with maxRetryCount 3: failures at retryCount 0, 1 and 2 each
                        // increment and retry, and the fourth failure, at 3, stores errStatus and
                        // reports it.
                        if (retryCount >= maxRetryCount) {
                            errStatus = errorStatus;
                            if (CommonDownloader.this.callback != null) {
                                callback.onFailed(errorStatus);
                            }
                        } else {
                            retryCount++;
                            // Retries at once with a new request; there is no delay between
                            // attempts.
                            download();
                        }
                    }

                    @Override
                    public void onProgress(ProgressUpdateEvent progress) {
                        Log.i(TAG, "downloadJs: url = " + url + "，progress:" + progress.bytes + "/" + progress.total);
                        if (callback != null) {
                            callback.onProgress(progress);
                        }
                    }
                });
        try {
            // An exception thrown here fails the callback, and a later download() starts again.
            builder.download(destPath);
        } catch (Exception e) {
            Logger.info(TAG, "downloadTask: error --- " + e.toString());
            hadRunning.set(false);
            if (callback != null) {
                // Code -1 wraps the exception; the retry count is not consulted, so this failure
                // is reported without any retry and is not stored for replay.
                callback.onFailed(new APIStatus(-1, e));
            }
        }
    }


    private void checkThread() {
        // Compares Looper objects, so only the main thread passes; any other thread gets
        // IllegalThreadStateException with an empty message.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalThreadStateException("");
        }
    }
}
