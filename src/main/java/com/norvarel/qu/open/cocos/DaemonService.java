package com.norvarel.qu.open.cocos;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by a game process just before it exits, so the app keeps a live process and the next
 * game opens warm. It does no work of its own and stays until the system stops it.
 */
public class DaemonService extends Service {

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
