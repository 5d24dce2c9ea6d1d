/*
 * Runs in each game process. On creation it builds a GameProcessInterface binder that reports this
 * process's name, pid and game-running flag and can exit the process. It sends that binder to the
 * main process through a content provider call. The reply carries a main-process binder whose
 * death triggers a fresh registration.
 */
package com.norvarel.qu.open.cocos.process;

import aidl.GameProcessInterface;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.norvarel.qu.open.cocos.CocosRuntimeActivity;
import com.norvarel.qu.open.cocos.utils.ProcessUtils;

public class GameWorkApp extends AppLike {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        attachWorkProcess();
    }

    private void attachWorkProcess() {
        // These methods are served in this process when the main process calls through its proxy.
        GameProcessInterface.Stub binderStub = new GameProcessInterface.Stub() {
            @Override
            public String getProcessName() throws RemoteException {
                return ProcessUtils.getProcessName(GameWorkApp.this);
            }

            @Override
            public long getProcessId() throws RemoteException {
                return android.os.Process.myPid();
            }

            @Override
            public boolean isCocosRunning() throws RemoteException {
                return CocosRuntimeActivity.hasRunning;
            }

            @Override
            public void killMyProcess() throws RemoteException {
                // After the exit, the caller sees the binder die, which untracks this process in
                // CocosStackManager.
                System.exit(0);
            }
        };
        IBinder binder = binderStub.asBinder();

        ContentResolver contentResolver = getContentResolver();
        // Authority of MainProcessContentProvider. RecycleableCocosActivity builds the same URI.
        Uri uri = Uri.parse("content://" + getPackageName() + ".game.mainProcess");
        Bundle params = new Bundle();
        params.putParcelable("Binder", new ParcelableBinder(binder));
        params.putString("ProcessName", ProcessUtils.getProcessName(this));
        // The receiver only logs this value. CocosStackManager reads the flag again over the
        // binder.
        params.putBoolean("hasRunning", CocosRuntimeActivity.hasRunning);

        // Blocks until the provider returns. The provider answers null for a bundle without a
        // binder.
        Bundle answer = contentResolver.call(uri, "RegisterGameProcess", null, params);

        // The main process answers with a binder of its own. It dies with the main process, and
        // registering again hands the restarted main process this process's binder.
        try {
            // Without this class loader the bundle cannot find ParcelableBinder when unparcelling.
            answer.setClassLoader(getClass().getClassLoader());
            ParcelableBinder mainBinder = answer.getParcelable("Binder");
            mainBinder.getBinder().linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    attachWorkProcess();
                }
            }, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
