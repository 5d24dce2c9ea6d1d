/*
 * Picks one of two delegate apps for each process and forwards lifecycle calls to it. onCreate
 * also sets the game API URLs before delegating.
 */
package com.norvarel.qu.open.cocos;

import android.content.Context;
import android.text.TextUtils;

import com.norvarel.game.words.request.GameRequest;
import com.norvarel.qu.open.cocos.process.AppLike;
import com.norvarel.qu.open.cocos.process.GameDispatchApp;
import com.norvarel.qu.open.cocos.process.GameWorkApp;
import com.norvarel.qu.open.cocos.request.GameApi;
import com.norvarel.qu.open.cocos.utils.ProcessUtils;

public class CocosApplication extends AppLike {

    private AppLike proxyApp;
    private Boolean isMainProcess = null;
    private static CocosApplication ourInstance;

    public static CocosApplication getInstance() {
        return ourInstance;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ourInstance = this;
        // The delegate has to exist before onCreate runs, because onCreate forwards to it without
        // a null check. attachBaseContext must therefore come first.
        proxyApp = isMainProcess() ? new GameDispatchApp() : new GameWorkApp();
        proxyApp.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The game API is the app's API host (the manifest's API_HOST setting), in every process.
        String host = GameRequest.getHost(this);
        GameApi.setGTokenUrl(host + "/x/user/token");
        GameApi.setGameInfoUrl(host + "/x/cocos/game");
        proxyApp.onCreate();
    }

    public boolean isMainProcess() {
        // Computed once and cached. A process counts as main only when its name equals the package
        // name exactly, so a process named "<package>:x" is a worker.
        if (isMainProcess == null) {
            isMainProcess = TextUtils.equals(ProcessUtils.getProcessName(getBaseContext()), getPackageName());
        }

        return isMainProcess;
    }

}
