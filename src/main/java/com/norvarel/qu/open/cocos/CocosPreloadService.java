/*
 * A bound service that warms up the Cocos runtime core and game packages. startPreload packs the
 * core version and a game list into an intent as three parallel string arrays, then binds and at
 * once unbinds. onBind posts the real work to the main thread, where the list is rebuilt, the
 * runtime initialised, the core version checked and the packages preloaded. Every step is reported
 * through DataTracker under one topic and command id, tagged with the first game's app id.
 */
package com.norvarel.qu.open.cocos;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.cocos.game.CocosGame;
import com.cocos.game.CocosGameRuntime;
import com.norvarel.platform.datatracker.DataTracker;
import com.norvarel.qu.open.cocos.data.GameAppInfo;
import com.norvarel.qu.open.cocos.data.RuntimeCoreInfo;
import com.norvarel.qu.open.cocos.interfaces.ResourceType;
import com.norvarel.qu.open.cocos.interfaces.RuntimeLaunchListener;
import com.norvarel.qu.open.cocos.manager.GameCoreManager;
import com.norvarel.qu.open.cocos.manager.GamePackageManager;
import com.norvarel.qu.open.cocos.request.model.CocosGameInfo;
import com.norvarel.qu.open.cocos.request.model.GToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CocosPreloadService extends Service {

    private Handler mainHandler;
    private static final String ACTION_PRELOAD = "com.norvarel.qu.open.cocos.action.preload";
    private static final String GANMES_URL = "cocos_games_u";
    private static final String GANMES_APPID = "cocos_games_a";
    private static final String GANMES_VERSIONS = "cocos_games_v";
    /**
     * Replaced by each bind intent on the main thread. It is null when the intent carried no games
     * or its arrays disagree in length.
     */
    private List<GameAppInfo> preLoadGames;

    public static void report(String action, String appid) {
        report(action, appid, "");
    }

    /**
     * The app_id param is always sent, and appid + "" turns a null id into the text "null".
     * extra_msg is added only for a non-empty message. trackImmediate sends the event now rather
     * than batching it.
     */
    public static void report(String action, String appid, String message) {
        final Map<String, String> params = new HashMap<>(8);
        params.put("app_id", appid + "");
        if (!TextUtils.isEmpty(message)) {
            params.put("extra_msg", message);
        }
        DataTracker.newCmdEvent()
                .topic("qukan_client_collect_v2")
                .cmd(12001).map(params)
                .action(action)
                .trackImmediate();
    }

    /**
     * The reported app id comes from the first game only. It is empty when the list is null or
     * empty or its first entry is null.
     */
    public static void startPreload(Context context,
                                    String coreVersion,
                                    String coreDesc,
                                    List<GameAppInfo> list) {
        String appid = "";
        if (list != null && !list.isEmpty()) {
            if (list.get(0) != null) {
                appid = list.get(0).appId;
            }
        }

        report("start_preload", appid);

        Intent intent = new Intent(context, CocosPreloadService.class);
        intent.putExtra("rt_core_package_version", coreVersion);
        intent.putExtra("rt_core_package_version_desc", coreDesc);
        // The hash is always sent empty, so the RuntimeCoreInfo built in handlePreloadAction gets
        // an empty sign.
        intent.putExtra("rt_core_package_hash", "");
        seriGames(intent, list);
        // Bind intents match without their extras, so each call's own action makes a service that
        // is still bound see this call's games too.
        intent.setAction(String.valueOf(System.nanoTime()));

        // Unbound once bound: the service then ends, and the next call binds it afresh with its games.
        context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * Element i of each array describes the same game. A null or empty list adds no extras, which
     * makes unSeriGames return null on the other side.
     */
    private static void seriGames(Intent intent, List<GameAppInfo> list) {
        if (list != null && !list.isEmpty()) {
            String[] url = new String[list.size()];
            String[] appid = new String[list.size()];
            String[] version = new String[list.size()];

            for (int i = 0; i < list.size(); i++) {
                GameAppInfo info = list.get(i);
                url[i] = info.url;
                appid[i] = info.appId;
                version[i] = info.version;
            }

            intent.putExtra(GANMES_URL, url);
            intent.putExtra(GANMES_APPID, appid);
            intent.putExtra(GANMES_VERSIONS, version);
        }
    }

    /**
     * This rebuilds the list only when all three arrays exist with equal lengths. For example,
     * lengths 2, 2 and 2 give two GameAppInfo objects, while lengths 2, 1 and 2 give null.
     */
    private static List<GameAppInfo> unSeriGames(Intent intent) {
        String[] url = intent.getStringArrayExtra(GANMES_URL);
        String[] appid = intent.getStringArrayExtra(GANMES_APPID);
        String[] version = intent.getStringArrayExtra(GANMES_VERSIONS);

        if (url == null || appid == null || version == null ||
                url.length != appid.length || url.length != version.length) return null;

        List<GameAppInfo> list = new ArrayList<>(url.length);
        for (int i = 0; i < url.length; i++) {
            GameAppInfo info = new GameAppInfo();
            info.url = url[i];
            info.appId = appid[i];
            info.version = version[i];
            list.add(info);
        }

        return list;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Binds may come from any thread; this handler keeps the preload work on the main thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Nullable
    @Override
    public IBinder onBind(final Intent intent) {
        // Posting lets onBind return at once. The work still runs after startPreload has already
        // unbound, because the post is queued regardless.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (intent != null) {
                    String version = intent.getStringExtra("rt_core_package_version");
                    String desc = intent.getStringExtra("rt_core_package_version_desc");
                    String sign = intent.getStringExtra("rt_core_package_hash");

                    preLoadGames = unSeriGames(intent);
                    handlePreloadAction(version, desc, sign);
                }
            }
        });
        // An empty Binder: the client only needs the connection to start the work, not an
        // interface to call.
        return new Binder();
    }

    private void handlePreloadAction(String version, String desc, String sign) {
        String appid = "";
        if (preLoadGames != null && !preLoadGames.isEmpty()) {
            if (preLoadGames.get(0) != null) {
                appid = preLoadGames.get(0).appId;
            }
        }

        report("handle_preload", appid);

        // Without a core version only handle_preload is reported, and neither the runtime nor any
        // game is loaded.
        if(!TextUtils.isEmpty(version)){
            final RuntimeCoreInfo runtimeCoreInfo = new RuntimeCoreInfo();
            runtimeCoreInfo.version = version;
            runtimeCoreInfo.desc = desc;
            runtimeCoreInfo.sign = sign;
            final String finalAppid = appid;
            CocosGame.initRuntime(this, "", RuntimeGameEnv.buildRuntimeOptions(this), new CocosGameRuntime.RuntimeInitializeListener() {

                @Override
                public void onSuccess(CocosGameRuntime runtime) {
                    report("preload_runtime_success", finalAppid);

                    // One listener is shared by the core check and the package preload, so both
                    // report under the same app id.
                    PreloadListener listener = new PreloadListener(finalAppid);

                    GameCoreManager coreVerify = new GameCoreManager(runtime, runtimeCoreInfo, listener, new GameCoreManager.CoreStateCallback() {
                        @Override
                        public void coreReadySuccess() {
                            report("preload_runtime_core_success", finalAppid);
                        }
                    });
                    // The package preload below is started as soon as checkCoreVersion returns,
                    // not from coreReadySuccess.
                    coreVerify.checkCoreVersion();

                    GamePackageManager gamePackageManager = new GamePackageManager(runtime, null, listener, new File(RuntimeGameEnv.getCachePath()));
                    // preLoadGames may be null here when the intent carried no valid game arrays.
                    gamePackageManager.preload(preLoadGames);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // The failure text travels as extra_msg on the handle_preload_failure event.
                    report("handle_preload_failure", finalAppid, throwable.toString());
                }
            });
        }
    }

    /**
     * Turns check, download and install callbacks into report actions named
     * "preload_<stage>_<type>_<outcome>". For a ResourceType constant X, a check start becomes
     * "preload_check_X_start". Launch, JS download, progress and game-info callbacks send nothing.
     */
    private static class PreloadListener implements RuntimeLaunchListener {

        private final String appid;

        PreloadListener(String appid) {
            this.appid = appid;
        }

        @Override
        public void onLaunchStart() {
        }

        @Override
        public void onLaunchSuccess() {
        }

        @Override
        public void onCheckStart(ResourceType type) {
            report("preload_check_" + type.name() + "_start", appid);
        }

        @Override
        public void onCheckSuccess(ResourceType type) {
            report("preload_check_" + type.name() + "_success", appid);
        }

        @Override
        public void onCheckFailure(ResourceType type, Throwable throwable) {
            report("preload_check_" + type.name() + "_failure", appid, throwable.toString());
        }

        @Override
        public void onDownloadJsSuccess(String s) {

        }

        @Override
        public void onDownloadJsFail() {

        }

        @Override
        public void onDownloadStart(ResourceType type) {
        }

        @Override
        public void onDownloadProgress(ResourceType type, long progress, long total) {
        }

        @Override
        public void onDownloadRetry(ResourceType type, int retry) {
            report("preload_download_" + type.name() + "_retry", appid);
        }

        @Override
        public void onDownloadSuccess(ResourceType type, String path) {
            report("preload_download_" + type.name() + "_success", appid);
        }

        @Override
        public void onDownloadFailure(ResourceType type, Throwable throwable) {
            report("preload_download_" + type.name() + "_failure", appid, throwable.toString());
        }

        @Override
        public void onGetGameInfoSuccess(GToken gToken, CocosGameInfo cocosGameInfo) {
        }

        @Override
        public void onGetGameInfoFailed(Throwable throwable) {
        }

        @Override
        public void onGetGameInfoCancel() {
        }

        @Override
        public void onInstallStart(ResourceType type) {
            report("preload_install_" + type.name() + "_start", appid);
        }

        @Override
        public void onInstallSuccess(ResourceType type) {
            report("preload_install_" + type.name() + "_success", appid);
        }

        @Override
        public void onInstallFailure(ResourceType type, Throwable throwable) {
            // Install failures end in "_fail", unlike the "_failure" of check and download events,
            // so report queries must match each spelling.
            report("preload_install_" + type.name() + "_fail", appid, throwable.toString());
        }
    }
}
