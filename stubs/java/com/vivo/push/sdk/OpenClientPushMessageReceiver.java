package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.c_2;
import com.vivo.push.e.b;

/**
 * Stand-in for the vivo push SDK's OpenClientPushMessageReceiver: the vivo push service sends it
 * com.vivo.pushclient.action.RECEIVE with "method" onReceiveRegId ("client_token") or
 * onNotificationMessageClicked (the message extras); under the obfuscated names the app uses,
 * a(Context, String) is onReceiveRegId and a(Context, b) onNotificationMessageClicked.
 */
public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    if (!c_2.ACTION_RECEIVE.equals(intent.getAction()) || intent.getExtras() == null) {
      return;
    }
    String method = intent.getStringExtra("method");
    if ("onReceiveRegId".equals(method)) {
      a(context, intent.getStringExtra("client_token"));
    } else if ("onNotificationMessageClicked".equals(method)) {
      a(context, new b(intent.getExtras()));
    }
  }

  public abstract void a(Context context, b upsNotificationMessage);

  public abstract void a(Context context, String regId);
}
