/*
 * An item view that downloads an app from one URL, shows its progress, and installs or launches
 * the app when the file is present. A click resolves the APK path and calls startDownload, which
 * either uses a file that is already downloaded or asks the Downloader to fetch the URL with a
 * callback that posts each stage as a DownloadEvents.ProgressEvent on EventBus. Every registered
 * instance receives those events in dealProgress, keeps only the ones whose url equals its appUrl,
 * copies the state into downloadLogModel and sends a Message through the MessageHandler.
 * handleMessage, the Handler.Callback this view implements, stores the stage in statusCode and
 * updates the UI, reports the download or installs it. A DownloaderTypeEvent whose type equals
 * fromPage unregisters the view and clears its references.
 */
package com.norvarel.game.words.main.live_video.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvarel.framework.core.utils.ApkUtils;
import com.norvarel.framework.ui.toast.ToastUtil;
import com.norvarel.game.words.R;
import com.norvarel.game.words.main.live_video.helper.MessageHandler;
import com.norvarel.game.words.request.model.DownloaderEntity;
import com.norvarel.game.words.util.ActivityUtils;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownLoadItemView extends FrameLayout implements Handler.Callback, View.OnClickListener {

    /**
     * Set in initView and nulled by onDestory; startDownload only installs, launches or downloads
     * while it is non-null.
     */
    private Context context;
    /**
     * Key for this item: progress events are kept only when their url equals it, and the manager
     * is asked for the state of this URL.
     */
    private String appUrl;

    private Downloader downloaderManager;
    /**
     * Passed unchanged to Downloader.download.
     */
    private int downloadType;
    //当前操作状态
    private int statusCode = 6;

    private ProgressBar progressBar;
    private TextView progressText;

    /**
     * Used to decide between launching an installed app and installing the file, and carried in
     * the DownloadStateEvent.
     */
    private String packageName;

    /**
     * Recomputed from appUrl on every click and reused by the install in handleMessage case 4.
     */
    private String filePath;

    /**
     * Built with this view as its callback, so messages from dealProgress come back to
     * handleMessage.
     */
    private MessageHandler handler = new MessageHandler(this);

    private ProcessChangeListener processListener;
    private ItemClickListener clickListener;

    /**
     * Compared with DownloaderTypeEvent.getType for teardown and mapped to pageType when a
     * download completes.
     */
    private int fromPage;

    /**
     * Download record whose detail entity gets the state and byte counts mirrored from progress
     * events.
     */
    private DownloaderEntity.DownloadEntity downloadLogModel;

    public DownLoadItemView(Context context) {
        super(context);
        initView(context);
    }

    public DownLoadItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setDownloadLogModelInner(DownloaderEntity.DownloadEntity data) {
        downloadLogModel = data;
    }

    public void setFromPage(int fromPage) {
        this.fromPage = fromPage;
    }

    public void setProcessChangeListener(ProcessChangeListener processListener) {
        this.processListener = processListener;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Stage codes come from dealProgress: 1 start, 2 failure, 3 progress, 4 complete, 5 pause,
        // 6 stop, 7 for the last case dealProgress handles.
        int what = msg.what;
        Object obj = msg.obj;
        // Messages without a ProgressMessage are left unhandled, and statusCode keeps its old
        // value.
        if (!(obj instanceof ProgressMessage)) {
            return false;
        }
        ProgressMessage progress = (ProgressMessage) obj;
        statusCode = what;

        switch (what) {
            case 1:
                break;
            case 2:
                // The toast shows the error tip chosen in the download callback's onError.
                ToastUtil.show(progress.message);
                updateStatusText(2);
                break;
            case 3:
                if (processListener != null) {
                    // The listener hears about progress before the bar and label are updated.
                    processListener.onProcessChange(progress.url);
                }
                setProgressValue(progress);
                break;
            case 4: // 开始安装
                try {
                    if (downloadLogModel == null) {
                        // Without a download record the method returns true at once, so neither
                        // the report, the event nor the install happens.
                        return true;
                    }
                    // A code of -1 skips the report but still posts the event and installs.
                    if (progress.code != -1) {
                        DownloadReporter.report(getContext(), "", downloadLogModel.getId(), true);
                    }
                    // Only fromPage 2 keeps pageType 1; fromPage 1 and every other value give 0,
                    // for example fromPage 3 gives 0.
                    int pageType = 1;
                    if (fromPage == 1) {
                        pageType = 0;
                    } else if (fromPage != 2) {
                        pageType = 0;
                    }
                    EventBus.getDefault().post(new DownloaderFragment.DownloadStateEvent(packageName, downloadLogModel, pageType));
                } catch (Exception e) {
                    // Failures in the report or the post are printed, and the install below still
                    // runs.
                    e.printStackTrace();
                }
                ApkUtils.install(getContext(), filePath);
                break;
            case 5:
                updateStatusText(5);
                break;
            case 6:
                updateStatusText(6);
                break;
            case 7:
                updateStatusText(7);
                break;
            default:
                break;
        }

        // Every path except the early return in case 4 reports the message as not consumed.
        return false;
    }

    public void setDownloaderManager(Downloader downloaderManager) {
        this.downloaderManager = downloaderManager;
    }

    public String getAppUrl() {
        return appUrl;
    }

    private void initView(Context context) {
        // The guard avoids double registration; each instance stays registered until a matching
        // DownloaderTypeEvent arrives.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_download_2, this, true);
        progressBar = (ProgressBar) findViewById(R.id.pb_download_progressbar);
        progressText = (TextView) findViewById(R.id.tv_progress_state);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The path is resolved before startDownload because that method rejects an empty
                // filePath; clickListener is notified whatever startDownload did.
                filePath = DownloadHelper.getApkPath(getContext(), appUrl);
                startDownload();
                if (clickListener != null) {
                    clickListener.onItemClick();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDestory(DownloaderFragment.DownloaderTypeEvent event) {

        // Only views whose fromPage equals the event type tear down; setDownloaderManager must
        // have been called beforehand, because removeListener is called on it without a check.
        if (fromPage == event.getType()) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            // hashCode is the same id that the callback built in startDownload returns from
            // getOwnerId, so this detaches that callback.
            downloaderManager.removeListener(hashCode());
            context = null;
            appUrl = "";
            downloaderManager = null;
            processListener = null;
            clickListener = null;
            downloadLogModel = null;
        }
    }

    public void startDownload() {
        // Warns and returns when filePath is empty, or when context and appUrl are both missing;
        // with context null, appUrl set and filePath set, the check passes but the next branch
        // skips all work.
        if ((context == null && TextUtils.isEmpty(appUrl)) || TextUtils.isEmpty(filePath)) {
            ToastUtil.showWarning("哎呀,游戏竟然不见了");
            return;
        }
        // A file already on disk is launched if packageName is set and installed, and installed
        // otherwise; if there is no file, the manager starts the download.
        if (context != null) {
            //判断下是否已经下载完成了
            if (DownloadHelper.isDownloaded(filePath)) {
                //安装
                if (!TextUtils.isEmpty(packageName) && ActivityUtils.isAppInstalled(context, packageName)) {
                    ActivityUtils.launchApp(context, packageName);
                } else {
                    ApkUtils.install(context, filePath);
                }
            } else {
                if (downloaderManager != null) {
                    // Each callback stage becomes a ProgressEvent type: onStart 1, onProgress 3,
                    // onError 2, onComplete 4, onPause 5, onStop 6; onPreStart and onCancel post
                    // nothing.
                    downloaderManager.download(context, appUrl, downloadType, true, new Downloader.DownloadCallback() {
                        @Override
                        public void onStart(String path, int code, String url) {
                            EventBus.getDefault().post(new DownloadEvents.ProgressEvent(path, code, 0, 0, 1, url));
                        }

                        @Override
                        public void onProgress(long current, long total, int code, String url) {
                            EventBus.getDefault().post(new DownloadEvents.ProgressEvent("", code, current, total, 3, url));
                        }

                        @Override
                        public void onError(Throwable e, int code, String url) {
                            // The chosen tip rides on the error event and is shown by
                            // handleMessage case 2.
                            String errTip = "".equals(e.getMessage()) ? "手机空间不足，请清理后再试" : "下载失败了，晚点再试吧~";
                            EventBus.getDefault().post(new DownloadEvents.ProgressEvent("", code, 0, 0, 2, url, errTip));
                        }

                        @Override
                        public void onComplete(String path, int code, String url) {
                            EventBus.getDefault().post(new DownloadEvents.ProgressEvent(path, code, 0, 0, 4, url));
                        }

                        @Override
                        public void onPause(int code, String url) {
                            EventBus.getDefault().post(new DownloadEvents.ProgressEvent("", code, 0, 0, 5, url));
                        }

                        @Override
                        public void onStop(int code, String url) {
                            EventBus.getDefault().post(new DownloadEvents.ProgressEvent("", code, 0, 0, 6, url));
                        }

                        @Override
                        public void onPreStart(int code, String url) {

                        }

                        @Override
                        public void onCancel(int code, String url) {

                        }

                        @Override
                        public long getOwnerId() {
                            // Owner id is the view's hashCode; DownloadMaper uses it to keep one
                            // callback per view, and onDestory to remove it.
                            return DownLoadItemView.this.hashCode();
                        }
                    });
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void dealProgress(DownloadEvents.ProgressEvent event) {
        // A null appUrl drops every event; a type outside 1 to 7 obtains a Message but never sends
        // it.
        if (appUrl != null && appUrl.equals(event.url)) {
            Message msg = Message.obtain();
            switch (event.type) {
                case 1://开始
                    msg.what = 1;
                    msg.obj = new ProgressMessage(0, 0, event.url, event.code);
                    handler.sendMessage(msg);
                    break;
                case 2://失败
                    msg.what = 2;
                    msg.obj = new ProgressMessage(0, 0, event.url, event.code, event.errorTip);
                    handler.sendMessage(msg);
                    try {
                        if (downloadLogModel != null) {
                            DownloaderEntity.DownloadEntity.DownloadDetailEntity download = downloadLogModel.getDetail();
                            if (download != null) {
                                // The failure state is written only when both the record and its
                                // detail entity exist.
                                download.setState(2);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3://进行中
                    msg.what = 3;
                    msg.obj = new ProgressMessage(event.currentBytes, event.totalBytes, event.url, event.code);
                    handler.sendMessage(msg);
                    try {
                        if (downloadLogModel != null) {
                            DownloaderEntity.DownloadEntity.DownloadDetailEntity download = downloadLogModel.getDetail();
                            // Any exception while copying the sizes is printed, and the message
                            // already sent still updates the UI.
                            download.setLoadedSize(event.currentBytes);
                            download.setTotalSize(event.totalBytes);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4://完成
                    // Completion changes no record state here; the report and install happen in
                    // handleMessage case 4.
                    msg.what = 4;
                    msg.obj = new ProgressMessage(0, 0, event.url, event.code);
                    handler.sendMessage(msg);
                    break;
                case 5://暂停
                    msg.what = 5;
                    // Pause, stop and case 7 messages carry only the code, because handleMessage
                    // needs no bytes or url for them.
                    msg.obj = new ProgressMessage(event.code);
                    handler.sendMessage(msg);
                    try {
                        if (downloadLogModel != null) {
                            DownloaderEntity.DownloadEntity.DownloadDetailEntity download = downloadLogModel.getDetail();
                            if (download != null) {
                                download.setState(5);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 6:
                    msg.what = 6;
                    msg.obj = new ProgressMessage(event.code);
                    handler.sendMessage(msg);
                    try {
                        if (downloadLogModel != null) {
                            DownloaderEntity.DownloadEntity.DownloadDetailEntity download = downloadLogModel.getDetail();
                            if (download != null) {
                                download.setState(6);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 7:
                    msg.what = 7;
                    msg.obj = new ProgressMessage(event.code);
                    handler.sendMessage(msg);
                    try {
                        if (downloadLogModel != null) {
                            DownloaderEntity.DownloadEntity.DownloadDetailEntity download = downloadLogModel.getDetail();
                            if (download != null) {
                                download.setState(7);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Picks the label for failure (2), pause (5), stop (6, split on whether the manager reports
     * Wait for appUrl), and 7, 9 and 10; any other code leaves the label unchanged.
     */
    public void updateStatusText(int what) {
        if (what == 2) {
            progressText.setText("");
        } else if (what == 5) {
            progressText.setText("");
        } else if (what == 6) {
            if (downloaderManager != null) {
                if (downloaderManager.getState(getAppUrl()) == DownloadMaper.DownloaderState.Wait) {
                    progressText.setText("");
                } else {
                    progressText.setText("");
                }
            } else {
                progressText.setText("");
            }
        } else if (what == 7) {
            progressText.setText("");
        } else if (what == 9) {
            progressText.setText("");
        } else if (what == 10) {
            progressText.setText("");
        }
    }

    public void setDownloadInfo(@NonNull String packageName, @NonNull String appUrl, int type) {
        this.packageName = packageName;
        this.appUrl = appUrl;
        this.downloadType = type;
    }

    private void setProgressValue(ProgressMessage message) {
        // Percent of bytes received, for example 512 of 2048 gives 25.0; a total of 0 gives
        // Infinity, clamped to 100, or NaN for 0 of 0, which casts to 0.
        double progressValue = ((double) message.downloadedBytes / (double) message.totalBytes) * 100;
        updateProgressText(message.url, progressValue);
    }

    /**
     * Same percentage clamped to 0..100, for example 300 of 200 gives 100, but this sets only the
     * bar and checks no URL.
     */
    public void updateProgress(long downloadedBytes, long totalBytes) {
        double value = ((double) downloadedBytes / (double) totalBytes) * 100F;
        if (value < 0) {
            value = 0;
        } else if (value > 100) {
            value = 100;
        }
        progressBar.setProgress((int) value);
    }

    private void updateProgressText(String url, double progressValue) {
        if (progressValue < 0) {
            progressValue = 0;
        } else if (progressValue > 100) {
            progressValue = 100;
        }
        // Clamping happens first, then values for another URL are dropped, so the bar and label
        // change only for this item.
        if (TextUtils.isEmpty(appUrl) || !appUrl.equals(url)) {
            return;
        }
        progressBar.setProgress((int) progressValue);
        // The value is formatted with the device's default locale.
        progressText.setText(String.format(Locale.getDefault(), "", progressValue));
    }

    @Override
    public void onClick(View v) {

    }

    public int getCurrentStatusCode() {
        // Returns 6 until a message has been handled, because statusCode starts at 6.
        return statusCode;
    }

    public String getCurrentStatusStr() {
        String statusStr = "";
        // Codes outside 1 to 7 keep the string it was initialised with.
        switch (statusCode) {
            case 1:
                statusStr = "";
                break;
            case 2:
                statusStr = "";
                break;
            case 3:
                statusStr = "";
                break;
            case 4:
                statusStr = "";
                break;
            case 5:
                statusStr = "";
                break;
            case 6:
                statusStr = "";
                break;
            case 7:
                statusStr = "";
                break;
        }


        return statusStr;
    }

    public interface ProcessChangeListener {

        void onProcessChange(String url);
    }

    public interface ItemClickListener {

        void onItemClick();
    }

    /**
     * Inner class that carries one stage's data from dealProgress to handleMessage; which fields
     * are set depends on the constructor used.
     */
    public class ProgressMessage {

        /**
         * 已下载字节数
         */
        private long downloadedBytes;
        /**
         * 总字节数
         */
        private long totalBytes;

        private String url;
        private String message;
        private int code;

        public ProgressMessage(long downloadedBytes, long totalBytes, String url, int code, String message) {

            this.downloadedBytes = downloadedBytes;
            this.totalBytes = totalBytes;
            this.url = url;
            this.code = code;
            this.message = message;
        }

        /**
         * Leaves url null and both byte counts at 0.
         */
        public ProgressMessage(int code) {
            this.code = code;
        }

        public ProgressMessage(long downloadedBytes, long totalBytes, String url, int code) {
            this.downloadedBytes = downloadedBytes;
            this.totalBytes = totalBytes;
            this.url = url;
            this.code = code;
        }


    }


}
