/*
 * Card view that downloads a game package, shows its progress and then installs or launches it.
 * bindAppInfo fills the icon, name, description and title and derives the local file path from the
 * download URL, and setReportData supplies the reporting fields. startAction then launches an
 * installed app, installs an existing file or calls startDownload. Download callbacks post a
 * DownloadEvents.ProgressEvent on EventBus and send a numbered Message through uiHandler.
 * handleMessage uses these messages to switch between the downloading and finished layouts, update
 * progress, show toasts and start installation, while visibility changes and button clicks are
 * reported to an optional DownloadListener.
 */
package com.norvarel.game.words.main.live_video.view;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.utils.ResourceUtil;
import com.norvarel.framework.ui.toast.ToastUtil;
import com.norvarel.game.words.R;
import com.norvarel.game.words.ascribe.GetFailedException;
import com.norvarel.game.words.ascribe.InstallCallback;
import com.norvarel.game.words.ascribe.InstallChecker;
import com.norvarel.game.words.ascribe.InstalledException;
import com.norvarel.game.words.AppContext;
import com.norvarel.game.words.util.ActivityUtils;
import com.norvarel.game.words.stats.StatsReporter;
import com.norvarel.game.words.request.EventRequest;
import com.norvarel.game.words.main.live_video.VideoReporter;
import com.norvarel.game.words.main.live_video.downloader.DownloadEvents;
import com.norvarel.game.words.main.live_video.downloader.Downloader;
import com.norvarel.game.words.main.live_video.downloader.DownloadHelper;
import com.norvarel.game.words.main.live_video.helper.MessageHandler;
import com.norvarel.qukan.ui.imageloader.ImageLoader;
import com.norvarel.qukan.ui.imageloader.core.request.RequestBuilder;

import java.io.File;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 下载的view
 */
public class DownLoadView extends FrameLayout implements Handler.Callback, View.OnClickListener {
    private Context context;
    /**
     * Built with this view as its Handler.Callback; the download callbacks send it message codes
     * instead of touching the views directly.
     */
    private MessageHandler uiHandler = new MessageHandler(this);
    private ImageView appIconView;
    private TextView appNameView;
    private TextView appDescView;
    private ProgressBar progressBar;
    private TextView progressValueView;
    private TextView completeView;
    private Button backgroundButton;
    private TextView downloadCompleteView;
    private ImageView closeView;

    private String appIconUrl;
    private String appName;
    private CharSequence appDesc;

    private DownloadListener listener;
    /**
     * Kept so that onDetachedFromWindow can remove this view's callback from it; each
     * startDownload replaces it.
     */
    private Downloader downloader;
    private ReportData reportData;

    /**
     * Set only by setAppUrl. isDownloaded, launchAndInstall and the complete button all test
     * whether a file exists at this path.
     */
    private String destFilePath;
    private String packageName;
    private String downloadUrl;
    private String errorMessage = null;

    @Override
    public boolean handleMessage(Message msg) {
        // Message codes match the state numbers the callbacks in startDownload put in
        // ProgressEvent: 1 start, 2 error, 3 progress, 4 complete, 6 task added. Codes 8 and 11
        // come from onRestart and onResume and only show the view again.
        switch (msg.what) {
            case 1:
                updateViewState(true);
                break;
            case 2:
                errorMessage = null;
                if (msg.obj instanceof String) {
                    ToastUtil.show((String) msg.obj);
                }
                break;
            case 3:
                setProgressValue(msg.obj);
                break;
            case 4:
                updateViewState(false);
                // onComplete packs {path, reportData}, so installing uses the ReportData captured
                // when this download started. If that element is missing or of another type, the
                // install is skipped without notice.
                final Object[] params = (Object[]) msg.obj;
                if (params != null && params.length >= 2 && params[1] instanceof ReportData) {
                    final ReportData reportData = (ReportData) params[1];
                    launchAndInstall(reportData.from, reportData.sign);
                }
                break;
            case 6:
                setVisibility(GONE);
                ToastUtil.show("下载任务已添加！可通过“下载管理”查看哟~");
                break;

            case 8:
                setVisibility(VISIBLE);
                break;
            case 11:
                setVisibility(View.VISIBLE);
                break;

            default:
        }
        return false;
    }

    /**
     * Must be set before startAction, startDownload or a tap on the complete button, because the
     * download callbacks and launchAndInstall read its fields directly.
     */
    public void setReportData(ReportData reportData) {
        this.reportData = reportData;
    }

    public DownLoadView(Context context) {
        this(context, null);
    }

    public DownLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public String getDestFilePath() {
        return destFilePath;
    }

    private void initViews(@NonNull Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_download_view, this, true);
        appIconView = findViewById(R.id.iv_app_icon);
        appNameView = findViewById(R.id.tv_app_name);
        appDescView = findViewById(R.id.tv_app_desc);
        progressBar = findViewById(R.id.pb_download_progressbar);
        progressValueView = findViewById(R.id.tv_download_progress_value);
        completeView = findViewById(R.id.tv_download_complete);
        backgroundButton = findViewById(R.id.bt_background);
        downloadCompleteView = findViewById(R.id.bt_download_complete);
        closeView = findViewById(R.id.iv_icon_close);

        //设置点击事件
        backgroundButton.setOnClickListener(this);
        downloadCompleteView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    /**
     * 对外接口 开启操作
     */
    public void startAction() {
        // setAppUrl fills destFilePath only when it gets a non-empty URL, so an empty path means
        // bindAppInfo was given no download URL; the view then shows a warning toast and hides.
        if ((context == null && TextUtils.isEmpty(downloadUrl)) || TextUtils.isEmpty(destFilePath)) {
            ToastUtil.showWarning("哎呀,游戏竟然不见了");
            setVisibility(GONE);
            return;
        }
        // An existing file selects the finished layout. The app is launched if its package is
        // installed; otherwise the file is handed to the installer.
        updateViewState(!isDownloaded());
        if (isDownloaded()) {
            if (!TextUtils.isEmpty(packageName) && ActivityUtils.isAppInstalled(context, packageName)) {
                ActivityUtils.launchApp(context, packageName);
            } else {
                launchAndInstall(reportData.from, reportData.sign);
            }
        } else {
            startDownload();
        }
    }

    /**
     * 开始下载任务
     */
    public void startDownload() {
        if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(destFilePath)) {
            ToastUtil.showWarning("哎呀,游戏竟然不见了");
            setVisibility(GONE);
            return;
        }
        downloader = new Downloader();
        downloader.download(context, downloadUrl, -1, false, new Downloader.DownloadCallback() {

            // Captured when the download starts, so the start, task-added and completion reports
            // and the install from message 4 use this ReportData. The page-name and stats
            // reporting in onComplete read the view's current field instead.
            private ReportData reportData = DownLoadView.this.reportData;

            @Override
            public void onStart(String path, int code, String url) {
                // State 1 with zero progress. Only start and complete pass the file path; the
                // other events send an empty string.
                EventBus.getDefault().post(new DownloadEvents.ProgressEvent(path, code, 0, 0, 1, url));
                uiHandler.sendEmptyMessage(1);
                DownloadHelper.reportDownloadStart(getContext(), reportData.from, reportData.sign, false);
            }

            @Override
            public void onProgress(long curr, long total, int code, String url) {
                EventBus.getDefault().post(new DownloadEvents.ProgressEvent("", code, curr, total, 3, url));
                Message message = Message.obtain();
                message.what = 3;
                message.obj = new ProgressInfo(curr, total);
                uiHandler.sendMessage(message);
            }

            @Override
            public void onError(Throwable error, int code, String url) {
                /** 程序抛异常等小概率事件 **/

                error.printStackTrace();
                String errorMessage;
                // Only this exact message text gets the out-of-space wording. Every other failure,
                // including a null message, gets the generic try-later text.
                if ("Not enough disk space!!!".equals(error.getMessage())) {
                    errorMessage = "手机空间不足，请清理后再试";
                } else {
                    errorMessage = "下载失败了，晚点再试吧~";
                }
                EventBus.getDefault().post(new DownloadEvents.ProgressEvent("", code, 0, 0, 2, url, errorMessage));
                Message message = Message.obtain();
                message.what = 2;
                message.obj = errorMessage;
                uiHandler.sendMessage(message);
            }

            @Override
            public void onComplete(String path, int code, String url) {
                EventBus.getDefault().post(new DownloadEvents.ProgressEvent(path, code, 0, 0, 4, url));
                Message message = Message.obtain();
                message.what = 4;
                message.obj = new Object[]{path, reportData};
                uiHandler.sendMessage(message);
                DownloadHelper.reportDownloadComplete(getContext(), reportData.from, reportData.sign, false);

                // The author-page flag wins when both flags are set; with neither flag set, the
                // plain short-video page name is used.
                String pageName = "Game/shortvideo";

                if (DownLoadView.this.reportData.fromAuthorPage) {
                    pageName = "Game/shortvideo/author_page";
                } else if (DownLoadView.this.reportData.fromInterest) {
                    pageName = "Game/shortvideo/interest";
                }

                if (DownLoadView.this.reportData != null) {
                    // Only the five-argument ReportData constructor sets page, so unless page is
                    // assigned directly, data built with the ten-argument constructor always goes
                    // to VideoReporter.
                    if ("Game/personal_info".equals(DownLoadView.this.reportData.page)) {
                        StatsReporter.reportDownloadComplete(DownLoadView.this.reportData.taskId, DownLoadView.this.reportData.packageName, DownLoadView.this.reportData.sign, DownLoadView.this.reportData.linkUrl);
                    } else {
                        VideoReporter.reportDownloadComplete(DownLoadView.this.reportData.from, "a", DownLoadView.this.reportData.currentPage, DownLoadView.this.reportData.taskId, DownLoadView.this.reportData.sign, DownLoadView.this.reportData.packageName, DownLoadView.this.reportData.downloadUrl, pageName);

                    }

                }
            }

            @Override
            public void onPause(int code, String url) {
                // Pause only posts the event; the view keeps its current state.
                EventBus.getDefault().post(new DownloadEvents.ProgressEvent("", code, 0, 0, 5, url));

            }

            @Override
            public void onTaskAdded(int code, String url) {
                EventBus.getDefault().post(new DownloadEvents.ProgressEvent("", code, 0, 0, 6, url));
                // Message 6 hides the view and tells the user the task can be found under download
                // management.
                uiHandler.sendEmptyMessage(6);
                DownloadHelper.reportDownloadStart(getContext(), reportData.from, reportData.sign, false);
            }

            @Override
            public void onRestart(int code, String url) {
                uiHandler.sendEmptyMessage(8);
            }

            @Override
            public void onResume(int code, String url) {
                uiHandler.sendEmptyMessage(11);
            }


            // The same hashCode is the key onDetachedFromWindow passes to removeListener, which
            // pairs this callback with this view.
            @Override
            public long getOwnerId() {
                return DownLoadView.this.hashCode();
            }
        });
    }

    /**
     * 传递游戏信息，需要调用startDownload才能够真正启动下载
     *
     * @param packageName 包名
     * @param appIconUrl  游戏icon的地址
     * @param appName     游戏的名字
     * @param appDesc     游戏的描述
     * @param appUrl      游戏的下载地址
     * @param title       标题
     */
    public void bindAppInfo(@NonNull String packageName, @NonNull String appIconUrl, @NonNull String appName, @NonNull CharSequence appDesc, @NonNull String appUrl, String title) {
        this.packageName = packageName;
        // Each setter ignores an empty value and keeps the previous one, and the title view keeps
        // its text when title is empty.
        setAppIcon(appIconUrl);
        setAppName(appName);
        setAppDesc(appDesc);
        setAppUrl(appUrl);
        TextView titleView = findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // Picks the layout from whether the file for this URL already exists, so a download
        // finished earlier shows the complete state at once.
        updateViewState(!isDownloaded());
    }

    /**
     * The two states are exact complements: downloading shows the progress bar, percentage and
     * background button, and finished shows the complete text, complete button and close icon.
     */
    private void updateViewState(boolean downloading) {
        progressBar.setVisibility(downloading ? VISIBLE : GONE);
        progressValueView.setVisibility(downloading ? VISIBLE : GONE);
        backgroundButton.setVisibility(downloading ? VISIBLE : GONE);
        completeView.setVisibility(downloading ? GONE : VISIBLE);
        downloadCompleteView.setVisibility(downloading ? GONE : VISIBLE);
        closeView.setVisibility(!downloading ? VISIBLE : GONE);
    }

    private boolean isDownloaded() {
        // True as soon as any file exists at destFilePath.
        return !TextUtils.isEmpty(destFilePath) && new File(destFilePath).exists();
    }

    private void setAppUrl(String appUrl) {
        if (!TextUtils.isEmpty(appUrl)) {
            this.downloadUrl = appUrl;
            // The file name is the text after the last slash, so a URL ending in /pkg/game.apk
            // gives q_down/game.apk in the app's external files directory. String.split drops
            // trailing empty parts, so after a trailing slash the name is the previous segment,
            // and a query string stays in the name.
            String[] destFileNameItems = downloadUrl.split("/");
            String destFileName = destFileNameItems[destFileNameItems.length - 1];
            // getExternalFilesDir returns null when external storage is unavailable; the root of
            // external storage is then used instead.
            File destDir = context == null ? null : context.getExternalFilesDir("q_down");
            if (destDir == null) {
                destDir = Environment.getExternalStorageDirectory();
            }
            File destFile = new File(destDir, destFileName);
            this.destFilePath = destFile.getAbsolutePath();
        }
    }

    private void setAppIcon(String appIconUrl) {
        if (!TextUtils.isEmpty(appIconUrl)) {
            this.appIconUrl = appIconUrl;
            RequestBuilder options = ImageLoader.with(App.get());
            // A res: prefix names a resource, so res:ic_game loads
            // ResourceUtil.getResId("ic_game"); any other value is loaded as a URL.
            if (this.appIconUrl.startsWith("res:")) {
                options.load(ResourceUtil.getResId(this.appIconUrl.substring(4)));
            } else {
                options.load(this.appIconUrl);
            }
            options.into(appIconView);
        }
    }

    private void setAppName(String appName) {
        if (!TextUtils.isEmpty(appName)) {
            this.appName = appName;
            appNameView.setText(this.appName);
        }
    }

    private void setAppDesc(CharSequence appDesc) {
        if (!TextUtils.isEmpty(appDesc)) {
            this.appDesc = appDesc;
            appDescView.setText(this.appDesc);
        }
    }

    private void setProgressValue(Object progress) {
        if (progress != null && progress instanceof ProgressInfo) {
            ProgressInfo progressInfo = (ProgressInfo) progress;
            // Example: 512 of 2048 gives 512 * 1.0 / 2048 * 100 = 25.0. The 1.0 makes this a
            // double division, so the fraction is not truncated to 0 and a total of 0 does not
            // throw.
            setProgressValue(progressInfo.downloaded * 1.0 / progressInfo.total * 100.0);
        }
    }

    private void setProgressValue(double progress) {
        // The value is clamped to 0..100 before the int cast truncates it, so 99.9 sets the bar to
        // 99 while the text keeps two decimals; %% prints a literal percent sign.
        if (progress < 0) {
            progress = 0d;
        } else if (progress > 100) {
            progress = 100d;
        }
        progressBar.setProgress((int) progress);
        progressValueView.setText(String.format(Locale.getDefault(), "正在下载%.2f%%", progress));
    }

    /**
     * 下载文件存在时上报并启动安装
     *
     * @param from
     * @param sign
     */
    private void launchAndInstall(String from, String sign) {
        // Without a context or a file to install, this returns before any report is sent.
        if (context == null || TextUtils.isEmpty(this.destFilePath) || !new File(this.destFilePath).exists()) {
            return;
        }

        DownloadHelper.reportInstallStart(getContext(), from, sign, false);
        String pageName = "Game/shortvideo";

        if (reportData.fromAuthorPage) {
            pageName = "Game/shortvideo/author_page";
        } else if (reportData.fromInterest) {
            pageName = "Game/shortvideo/interest";
        }

        if (reportData != null) {
            if ("Game/personal_info".equals(reportData.page)) {
                StatsReporter.reportInstall(reportData.taskId, reportData.packageName, reportData.sign, reportData.linkUrl);
            } else {
                VideoReporter.reportInstall(reportData.from, String.valueOf(AppContext.getInstance().getConfig().data.report.type), reportData.currentPage, reportData.taskId, reportData.sign, reportData.packageName, reportData.downloadUrl, pageName);
            }
        }
        try {
            // The watch is registered before the installer is launched. A successful install sends
            // an installed event with the same sign and from, while failures are ignored. If watch
            // throws either checked exception, the trace is printed and installation still goes
            // ahead.
            InstallChecker.watch(reportData.packageName, new InstallCallback() {
                @Override
                public void onInstalled(String pkgName) {
                    EventRequest.sendEvent(getContext(), reportData.sign, reportData.from, "installed", false, null);
                }

                @Override
                public void onFailed(String pkgName, Throwable t) {

                }
            });
        } catch (InstalledException e) {
            e.printStackTrace();
        } catch (GetFailedException e) {
            e.printStackTrace();
        }
        com.norvarel.framework.core.utils.ApkUtils.install(context, this.destFilePath);

    }

    /**
     * setVisibility calls onShow and onHide; onClick calls the other three.
     */
    public interface DownloadListener {
        //显示
        void onShow();

        //隐藏
        void onHide();

        //最小化
        void onBackground();

        //关闭
        void onClose();

        //下载完成
        void onDownloadComplete();
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_background) {
            setVisibility(GONE);
            if (listener != null) {
                listener.onBackground();
            }
        } else if (id == R.id.bt_download_complete) {
            if (!TextUtils.isEmpty(packageName) && ActivityUtils.isAppInstalled(context, packageName)) {
                ActivityUtils.launchApp(context, packageName);
                setVisibility(GONE);
            } else if (!TextUtils.isEmpty(destFilePath) && new File(destFilePath).exists()) {
                launchAndInstall(reportData.from, reportData.sign);
                setVisibility(GONE);
            } else {
                startDownload();
            }

            if (listener != null) {
                listener.onDownloadComplete();
            }
        } else if (id == R.id.iv_icon_close) {
            setVisibility(GONE);
            if (listener != null) {
                listener.onClose();
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (listener != null) {
            if (visibility == VISIBLE) {
                listener.onShow();
            } else {
                listener.onHide();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes this view's callback by the same hashCode that getOwnerId returned.
        if (downloader != null) {
            downloader.removeListener(DownLoadView.this.hashCode());
        }
    }

    /**
     * 一个包裹数据结构
     */
    public class ProgressInfo {
        /**
         * Raw curr and total values from onProgress, turned into a percentage in setProgressValue.
         */
        long downloaded;
        long total;

        public ProgressInfo(long downloaded, long total) {
            this.downloaded = downloaded;
            this.total = total;
        }
    }

    /**
     * Reporting fields read by the download and install reports. The five-argument constructor
     * feeds the personal-info stats path and leaves from, currentPage and both flags unset. The
     * ten-argument one feeds the video reports and leaves page and linkUrl null.
     */
    public static class ReportData {
        public String from;
        public String prePage;
        public String currentPage;
        public String taskId;
        public String extra;
        public String packageName;
        public String sign;
        public String downloadUrl;
        public String page;
        public String linkUrl;//链接地址
        public boolean fromAuthorPage, fromInterest;//是否作者页过来, 是否兴趣页过来


        /***
         *
         * @param taskId
         * @param linkUrl
         * @param packageName
         * @param sign
         * @param page
         */
        public ReportData(String taskId, String linkUrl, String packageName, String sign, String page) {
            this.taskId = taskId;
            this.linkUrl = linkUrl;
            this.packageName = packageName;
            this.sign = sign;
            this.page = page;
        }

        /***
         * @param from
         * @param prePage
         * @param currentPage
         * @param taskId
         * @param extra
         * @param packageName
         * @param sign
         * @param downloadUrl
         * @param fromAuthorPage
         * @param fromInterest
         */
        public ReportData(String from, String prePage, String currentPage,
                          String taskId, String extra, String packageName, String sign, String downloadUrl,
                          boolean fromAuthorPage,
                          boolean fromInterest) {
            this.from = from;
            this.prePage = prePage;
            this.currentPage = currentPage;
            this.taskId = taskId;
            this.extra = extra;
            this.packageName = packageName;
            this.sign = sign;
            this.downloadUrl = downloadUrl;
            this.fromInterest = fromInterest;
            this.fromAuthorPage = fromAuthorPage;

        }
    }
}
