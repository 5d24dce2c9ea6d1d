/*
 * Serves calls from game processes in the main process, routed by the method name given to call().
 * "RegisterGameProcess" hands the game binder to CocosStackManager and returns a new local binder
 * the caller watches. "RestartProcess" posts a delayed broadcast on the main thread.
 * "onReentrantCocos" reopens the game through CocosStackManager. The row-based methods all throw.
 */
package com.norvarel.qu.open.cocos.process;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.norvarel.qu.open.cocos.CocosApplication;

public class MainProcessContentProvider extends ContentProvider {

    private static final String TAG = MainProcessContentProvider.class.getSimpleName();

    @Override
    public boolean onCreate() {
        return false;
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {

        if ("RegisterGameProcess".equals(method)) {
            if (extras == null) {
                return super.call(method, arg, extras);
            }
            // Needed to unparcel ParcelableBinder from the caller's bundle.
            extras.setClassLoader(getClass().getClassLoader());
            ParcelableBinder parcelableBinder = extras.getParcelable("Binder");
            String processName = extras.getString("ProcessName");
            boolean cocosHasRunning = extras.getBoolean("hasRunning");
            // A request without a binder is not registered, and super.call returns null.
            if (parcelableBinder == null) {
                return super.call(method, arg, extras);
            }

            Log.i(TAG, "RegisterGameProcess " + processName + " cocosHasRunning: " + cocosHasRunning);

            // Synchronized in CocosStackManager, so this waits for any dispatch in progress.
            CocosStackManager.getInstance().onGameProcessAttached(parcelableBinder.getBinder());
            // A binder of this process: the game process watches it to learn of this process's death.
            Bundle answer = new Bundle();
            answer.putParcelable("Binder", new ParcelableBinder(new Binder()));
            return answer;
        } else if ("RestartProcess".equals(method)) {
            // extras is read without a null check, so callers must send a bundle carrying
            // ProcessName.
            final String processName = extras.getString("ProcessName");
            Log.i(TAG, "RestartProcess " + processName);
            // 延迟500ms进行广播发送
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Action is the process name plus the suffix. For example, process
                        // "pkg:game1" gets "pkg:game1.PROCESS_RESTART".
                        Intent intent = new Intent(processName + ".PROCESS_RESTART");
                        CocosApplication.getInstance().getBaseContext().sendBroadcast(intent);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
            return null;
        } else if ("onReentrantCocos".equals(method)) {
            // arg is the caller's process name and extras its launch bundle. The caller blocks
            // until dispatch finishes, then exits.
            CocosStackManager.getInstance().onReentrantCocos(CocosApplication.getInstance().getBaseContext(), arg, extras);
            return null;
        }
        return super.call(method, arg, extras);
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Posts to the main looper. Field initializers run at construction, before call() can use
     * this.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

}
