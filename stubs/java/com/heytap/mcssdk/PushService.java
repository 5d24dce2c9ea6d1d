package com.heytap.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.heytap.mcssdk.d.a_2;
import com.heytap.mcssdk.d.b;
import com.heytap.mcssdk.d.e;

/**
 * Stand-in for the Heytap (OPPO) push SDK's PushService (older ColorOS): the push service starts
 * it with a message; extra "type" 4105 is a command, 4098 an app message, 4103 a data message.
 * Each goes to its processMessage, here a(Context, message).
 */
public class PushService extends Service {

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Bundle extras = intent != null ? intent.getExtras() : null;
    if (extras != null) {
      switch (extras.getInt("type")) {
        case 4105:
          a(this, new b(extras));
          break;
        case 4098:
          a(this, new a_2(extras));
          break;
        case 4103:
          a(this, new e(extras));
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

  public void a(Context context, b commandMessage) {
  }

  public void a(Context context, a_2 appMessage) {
  }

  public void a(Context context, e sptDataMessage) {
  }
}
