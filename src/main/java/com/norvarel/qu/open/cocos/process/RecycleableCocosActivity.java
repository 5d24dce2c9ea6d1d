/*
 * Game activity for a recyclable process. It allows one game per process, exits the process when
 * finished, and on destroy asks the main process for a restart broadcast. A second onCreate in the
 * same process forwards its extras to the main process to reopen the game, then exits.
 */
package com.norvarel.qu.open.cocos.process;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.norvarel.qu.open.cocos.CocosApplication;
import com.norvarel.qu.open.cocos.CocosRuntimeActivity;
import com.norvarel.qu.open.cocos.utils.ProcessUtils;

public class RecycleableCocosActivity extends CocosRuntimeActivity {

    private static final String TAG = RecycleableCocosActivity.class.getSimpleName();

    /**
     * Static, so it spans every instance in this process. It is set after the first onCreate and
     * never reset, so each process serves one game.
     */
    private static boolean cocosIsRunning = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (cocosIsRunning) {
            String processName = ProcessUtils.getProcessName(CocosApplication.getInstance());
            Log.e(TAG, "FATAL错误，同一个进程[" + processName + "]二次打开cocos游戏！！！！！！！");
            Bundle bundle = getIntent().getExtras();
            ContentResolver contentResolver = getContentResolver();
            Uri uri = Uri.parse("content://" + getPackageName() + ".game.mainProcess");
            // Synchronous: it returns after the main process has dispatched the game, and before
            // this process exits.
            Bundle callResult = contentResolver.call(uri, "onReentrantCocos", processName, bundle);
            Log.i(TAG, "Call " + uri + " result: " + callResult);
            // onReentrantCocos has already untracked this process, so the binder death that
            // follows changes nothing further.
            System.exit(0);
        }

        cocosIsRunning = true;
    }

    @Override
    protected boolean exitProcessWhenFinished() {
        return true;
    }

    /***
     * 通知主进程重启本进程
     */
    @Override
    protected void onDestroy() {
        restartProcess();
        super.onDestroy();
    }

    public void restartProcess() {
        String processName = ProcessUtils.getProcessName(CocosApplication.getInstance());

        ContentResolver contentResolver = getContentResolver();
        Uri uri = Uri.parse("content://" + getPackageName() + ".game.mainProcess");
        Bundle params = new Bundle();
        params.putString("ProcessName", processName);
        // The main process answers null and sends the broadcast 500 ms later on its main thread.
        Bundle bundle = contentResolver.call(uri, "RestartProcess", null, params);

        Log.i(TAG, "Call " + uri + " result: " + bundle);
    }
}
