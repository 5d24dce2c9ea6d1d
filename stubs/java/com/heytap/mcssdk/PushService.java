package com.heytap.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.CommandMessage;
import com.heytap.mcssdk.mode.SptDataMessage;

/**
 * Stand-in for the Heytap (OPPO) push SDK's PushService (older ColorOS): the push service starts
 * it with a message; extra "type" 4105 is a command, 4098 an app message, 4103 a data message.
 * Each goes to its processMessage.
 */
public class PushService extends Service {

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Bundle extras = intent != null ? intent.getExtras() : null;
    if (extras != null) {
      switch (extras.getInt("type")) {
        case 4105:
          processMessage(this, new CommandMessage(extras));
          break;
        case 4098:
          processMessage(this, new AppMessage(extras));
          break;
        case 4103:
          processMessage(this, new SptDataMessage(extras));
          break;
        default:
          break;
      }
    }
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  public void processMessage(Context context, CommandMessage commandMessage) {
  }

  public void processMessage(Context context, AppMessage appMessage) {
  }

  public void processMessage(Context context, SptDataMessage sptDataMessage) {
  }
}
