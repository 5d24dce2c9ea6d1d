/*
 * Game card that extends GameCardView with its own layout and acts on taps for the GameItem given
 * through setListBean. A tap resolves the item's download url to a local file path under the app's
 * external "q_down" directory, falling back to the external storage root: with no url or path it
 * shows a toast, with an existing file it launches the installed app or starts installation, and
 * otherwise it opens PersonalGameDialog with the item. Every tap with an item set is reported to
 * stats. installPackage reports the install start, registers a watcher that sends an "installed"
 * event once the package appears, then hands the file to the system installer.
 */
package com.norvarel.game.words.main.personal.view;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.norvarel.framework.ui.toast.ToastUtil;
import com.norvarel.game.words.R;
import com.norvarel.game.words.ascribe.GetFailedException;
import com.norvarel.game.words.ascribe.InstallCallback;
import com.norvarel.game.words.ascribe.InstallChecker;
import com.norvarel.game.words.ascribe.InstalledException;
import com.norvarel.game.words.home.feed.GameCardView;
import com.norvarel.game.words.main.live_video.downloader.DownloadHelper;
import com.norvarel.game.words.main.live_video.view.DownLoadView;
import com.norvarel.game.words.main.personal.PersonalGameDialog;
import com.norvarel.game.words.main.personal.model.PersonalGameModel;
import com.norvarel.game.words.request.EventRequest;
import com.norvarel.game.words.stats.StatsReporter;
import com.norvarel.game.words.util.ActivityUtils;

import java.io.File;

public class PersonalGameCoverView extends GameCardView {

    /**
     * Null until setListBean is called; taps before then do nothing.
     */
    private PersonalGameModel.GameItem gameItem;
    /**
     * Looked up lazily on the first setDownloadText call and then kept.
     */
    private TextView downloadView;

    public PersonalGameCoverView(Context context) {
        super(context);
        setupClickListener(context);
    }

    public PersonalGameCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupClickListener(context);
    }

    public PersonalGameCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupClickListener(context);
    }

    /**
     * Only stores the item; no views are refreshed, and the click listener reads it at tap time.
     */
    public void setListBean(PersonalGameModel.GameItem gameItem) {
        this.gameItem = gameItem;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.personal_game_card;
    }

    private void setupClickListener(Context context) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gameItem != null) {
                    // getLocalPath returns null for an empty url or when resolving the directory
                    // throws; either case ends in the toast.
                    if (TextUtils.isEmpty(gameItem.getDownloadUrl()) || TextUtils.isEmpty(getLocalPath(gameItem.getDownloadUrl()))) {
                        ToastUtil.show("哎呀,游戏竟然不见了");
                    } else if (isFileDownloaded(gameItem.getDownloadUrl())) {
                        //安装或打开
                        if (!TextUtils.isEmpty(gameItem.getApplicationId()) && ActivityUtils.isAppInstalled(getContext(), gameItem.getApplicationId())) {
                            // Launched only when the package name is non-empty and that app is
                            // installed; otherwise the downloaded file is installed.
                            ActivityUtils.launchApp(getContext(), gameItem.getApplicationId());
                        } else {
                            // The report data carries the download url, the diversion id as a
                            // string, both ids and the page tag "Game/personal_info".
                            PersonalGameCoverView.this.installPackage(gameItem.getAppId(), new DownLoadView.ReportData(gameItem.getDownloadUrl(), gameItem.getDiversionId() + "", gameItem.getApplicationId(), gameItem.getAppId(), "Game/personal_info"),
                                    PersonalGameCoverView.this.getLocalPath(gameItem.getDownloadUrl()));
                        }
                    } else {
                        //未下载时弹窗
                        PersonalGameDialog dialog = new PersonalGameDialog(getContext(), R.style.Dialog);
                        // The dialog gets the whole item for a file that is not downloaded yet.
                        dialog.setData(gameItem);
                        dialog.show();
                    }
                    // Runs after every branch, including the toast, so each tap with an item set
                    // is reported once.
                    StatsReporter.reportGameClick(gameItem.getApplicationId(), gameItem.getDiversionId()+"", gameItem.getAppId());
                }
            }
        });
    }

    public void reportEvent(String reportId,String eventId,String appId) {
        StatsReporter.reportGameEvent(reportId, eventId, appId);
    }

    /**
     * Returns quietly while tv_download is not found, and looks it up again on the next call.
     */
    public void setDownloadText(String downloadText) {
        if (downloadView == null) {
            downloadView = (TextView) findViewById(R.id.tv_download);
        }
        if (downloadView != null) {
            downloadView.setText(downloadText);
        }
    }

    private void installPackage(String appId, final DownLoadView.ReportData data, String localPath) {
        //启动安装界面
        if (getContext() == null || TextUtils.isEmpty(localPath) || !new File(localPath).exists()) {
            // Returns with no reports and no install when the context is gone, the path is empty
            // or the file no longer exists.
            return;
        }
        DownloadHelper.reportInstallStart(getContext(), "", appId, false);
        // 游戏安装上报
        if (data != null) {
            // The install report is sent only when report data was given.
            StatsReporter.reportInstall(data.linkUrl, data.packageName, data.sign, data.page);
        }
        try {
            // The watcher is registered before the installer starts so the installation can be
            // detected; when it is, onInstalled sends the "installed" event with the item's sign
            // and task id.
            InstallChecker.watch(data.packageName, new InstallCallback() {

                @Override
                public void onInstalled(final String pkgName) {
                    EventRequest.sendEvent(getContext(), data.sign, data.taskId, "installed", false, null);
                }

                @Override
                public void onFailed(String packageName, Throwable t) {

                }
            });
        } catch (InstalledException e) {
            // Watcher errors are only printed, and the install still goes ahead below.
            e.printStackTrace();
        } catch (GetFailedException e) {
            e.printStackTrace();
        }
        // Runs whether or not the watcher could be registered.
        com.norvarel.framework.core.utils.ApkUtils.install(getContext(), localPath);
    }

    /**
     * True only when a path can be derived and a file exists there; file size or content is not
     * checked.
     */
    private boolean isFileDownloaded(String url) {
        String dLocalPath = getLocalPath(url);
        return !TextUtils.isEmpty(dLocalPath) && new File(dLocalPath).exists();
    }

    /**
     * The file name is the last "/" segment of the url, placed in the app's external "q_down"
     * directory.
     */
    private String getLocalPath(String url) {
        String theLocalPath = null;
        try {
            if (!TextUtils.isEmpty(url)) {
                // String.split drops trailing empty strings, so "x/y/game.apk" gives "game.apk"
                // but "x/y/" gives "y"; any query text stays in the name.
                String[] splitNameArray = url.split("/");
                String fileName = splitNameArray[splitNameArray.length - 1];
                // getExternalFilesDir returns null when external storage is unavailable, and the
                // code then uses the storage root.
                File file = getContext().getExternalFilesDir("q_down");
                if (file == null) {
                    file = Environment.getExternalStorageDirectory();
                }
                theLocalPath = new File(file, fileName).getAbsolutePath();
            }
        } catch (Exception e) {
            // Any exception leaves the result null, which the click handler treats as a missing
            // game.
            e.printStackTrace();
        }
        return theLocalPath;
    }
}
