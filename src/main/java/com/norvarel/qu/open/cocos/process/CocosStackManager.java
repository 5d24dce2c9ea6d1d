/*
 * Keeps, in the main process, the choice of which game process hosts the next game.
 * GameDispatchApp fills activityMap through registerStack, and game processes join gameProcessMap
 * through onGameProcessAttached, both keyed by process name. openCocosGame tries four passes in
 * order: a tracked process whose game is idle, then a registered process not yet tracked, then
 * killing a tracked process and starting its activity, and last the first registered activity.
 * Public methods synchronize on the singleton, so a dispatch never interleaves with a
 * registration.
 */
package com.norvarel.qu.open.cocos.process;

import aidl.GameProcessInterface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.norvarel.qu.open.cocos.request.model.GToken;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CocosStackManager {

    private static final String TAG = CocosStackManager.class.getSimpleName();

    /**
     * Created eagerly when the class loads, so every caller shares one pair of maps.
     */
    private static final CocosStackManager ourInstance = new CocosStackManager();

    public static CocosStackManager getInstance() {
        return ourInstance;
    }

    /**
     * Maps a stack name (a game process name) to the activity class declared to run in it. Only
     * registerStack writes it.
     */
    private final Map<String, Class<? extends Activity>> activityMap;
    /**
     * Maps a process name to that game process's remote interface. Entries leave when the binder
     * dies, when a remote call fails, or when onReentrantCocos drops them.
     */
    private final Map<String, GameProcessInterface> gameProcessMap;

    private CocosStackManager() {
        activityMap = new ConcurrentHashMap<>();
        gameProcessMap = new ConcurrentHashMap<>();
    }

    public synchronized void registerStack(String stackName, Class<? extends Activity> activityClass) {
        activityMap.put(stackName, activityClass);
    }

    /**
     * Reads name, pid and running flag over IPC. A RemoteException on any read skips both the
     * death link and the put, so that process stays untracked.
     */
    public synchronized void onGameProcessAttached(IBinder binder) {
        GameProcessInterface gameProcessInterface = GameProcessInterface.Stub.asInterface(binder);
        try {
            final String processName = gameProcessInterface.getProcessName();
            long processId = gameProcessInterface.getProcessId();
            boolean cocosRunning = gameProcessInterface.isCocosRunning();
            Log.i(TAG, "GameProcess " + processName + "-" + processId + ", isCocosRunning " + cocosRunning);

            // Untracks the process when its binder dies, so later dispatch passes treat its name
            // as free for a cold start.
            binder.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    Log.i(TAG, "IBinder.DeathRecipient for process: " + processName);
                    gameProcessMap.remove(processName);
                }
            }, 0);

            // A second registration under the same name replaces the earlier interface.
            gameProcessMap.put(processName, gameProcessInterface);
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "读取游戏进行信息失败");
        }
    }

    /**
     * The calling process runs a game, so while it is still tracked neither the warm nor the
     * cold-start pass picks it. It is dropped after the game is reopened, as it exits then.
     */
    public synchronized void onReentrantCocos(Context context, String processName, Bundle intent) {
        openCocosGame(context, intent);

        gameProcessMap.remove(processName);
    }

    public synchronized void openCocosGame(Context context, Bundle intent) {
        // Snapshot taken before any removal. The warm and recycle passes iterate it while removing
        // failed entries from the live map.
        Map<String, GameProcessInterface> cacheProcessMap = new HashMap<>(gameProcessMap);

        // 优先查询热启动进程
        for (Map.Entry<String, GameProcessInterface> gameProcessEntry : cacheProcessMap.entrySet()) {
            GameProcessInterface gameProcessInterface = gameProcessEntry.getValue();
            String processName = gameProcessEntry.getKey();

            // A tracked process with no registered activity can't be launched into, so it is
            // passed over.
            Class<? extends Activity> activityClass = activityMap.get(processName);
            if (activityClass == null) {
                Log.w(TAG, processName + "进程没有找对对应的Activity Class！！！");
                continue;
            }

            try {
                // Warm case: the process is alive and idle. Example: with tracked {A: running, B:
                // idle}, B's activity is opened.
                if (!gameProcessInterface.isCocosRunning()) {
                    Log.i(TAG, "Warm 进程" + processName + "可以使用，HAHAHA！！！");
                    openCocosActivity(context, intent, activityClass);
                    return;
                }
            } catch (RemoteException e) {
                // A failed call means the process is gone. Removing it lets the cold-start pass
                // below pick that name as a fresh process.
                e.printStackTrace();
                // 进程已被杀
                gameProcessMap.remove(processName);
            }
        }

        // 寻找一个干净进程
        for (Map.Entry<String, Class<? extends Activity>> it : activityMap.entrySet()) {
            // 找到的一定不是之前Warm进程集合中的
            String processName = it.getKey();
            // Checks the live map, not the snapshot, so a name removed above after a failed call
            // counts as free here.
            if (gameProcessMap.containsKey(processName)) {
                continue;
            }
            Log.i(TAG, "Cold Start 进程" + processName + ", Not bad!!!");
            openCocosActivity(context, intent, it.getValue());
            return;
        }

        //没有找到合适的进程，那就只好回收一个
        for (Map.Entry<String, GameProcessInterface> gameProcessEntry : cacheProcessMap.entrySet()) {
            GameProcessInterface gameProcessInterface = gameProcessEntry.getValue();
            String processName = gameProcessEntry.getKey();

            try {
                // Recycle pass: kills the first tracked entry in snapshot order, then starts its
                // activity. On success the entry stays until its death recipient removes it.
                gameProcessInterface.killMyProcess();
                Log.i(TAG, "回收" + processName + "进程");
            } catch (RemoteException e) {
                e.printStackTrace();
                // 进程已被杀
                gameProcessMap.remove(processName);
            }

            Class<? extends Activity> activityClass = activityMap.get(processName);
            // Only a missing class moves on to the next entry. A failed kill still goes on to
            // start the activity.
            if (activityClass == null) {
                Log.i(TAG, "进程" + processName + "没有注册Activity");
                continue;
            }
            openCocosActivity(context, intent, activityClass);
            return;
        }

        //兜底Case
        Log.e(TAG, "openCocosGame, 没有找到合适的栈和进程，直接启动第一个");
        try {
            // Reached when the cold pass found nothing and no snapshot entry has a registered
            // class. If activityMap is empty, next() throws NoSuchElementException, which is
            // caught below, and nothing starts.
            Map.Entry<String, Class<? extends Activity>> first = activityMap.entrySet().iterator().next();
            openCocosActivity(context, intent, first.getValue());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void openCocosActivity(Context context, Bundle intent, Class<? extends Activity> activityClass) {
        Intent activityIntent = new Intent();
        activityIntent.setClassName(context.getPackageName(), activityClass.getName());
        // Needed because context may be the application base context, not an activity.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Writes into the caller's bundle itself: a GToken built from the "g_token" string, with
        // an empty second argument, goes in under "gtoken" before the entries reach the intent.
        if (intent != null && intent.containsKey("g_token")) {
            String gToken = intent.getString("g_token");
            intent.putParcelable("gtoken", new GToken(gToken, ""));
        }

        if (intent != null) {
            activityIntent.putExtras(intent);
        }

        context.startActivity(activityIntent);
    }
}
