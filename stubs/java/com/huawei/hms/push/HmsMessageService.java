package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Huawei HMS Push's HmsMessageService: HMS starts it with the action
 * com.huawei.push.action.MESSAGING_EVENT; "message_type" new_token hands over "device_token",
 * received_message hands over a data message.
 */
public class HmsMessageService extends Service {

  public static final String ACTION = "com.huawei.push.action.MESSAGING_EVENT";

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null && ACTION.equals(intent.getAction())) {
      String type = intent.getStringExtra("message_type");
      if ("new_token".equals(type)) {
        onNewToken(intent.getStringExtra("device_token"));
      } else if ("received_message".equals(type)) {
        onMessageReceived(new RemoteMessage(intent.getExtras()));
      }
    }
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  public void onNewToken(String token) {
  }

  public void onMessageReceived(RemoteMessage message) {
  }
}
