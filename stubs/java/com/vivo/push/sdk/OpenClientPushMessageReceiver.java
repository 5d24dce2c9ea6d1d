package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.PushClient;
import com.vivo.push.model.UPSNotificationMessage;

/**
 * Stand-in for the vivo push SDK's OpenClientPushMessageReceiver: the vivo push service sends it
 * com.vivo.pushclient.action.RECEIVE with "method" onReceiveRegId ("client_token") or
 * onNotificationMessageClicked (the message extras).
 */
public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    if (!PushClient.ACTION_RECEIVE.equals(intent.getAction()) || intent.getExtras() == null) {
      return;
    }
    String method = intent.getStringExtra("method");
    if ("onReceiveRegId".equals(method)) {
      onReceiveRegId(context, intent.getStringExtra("client_token"));
    } else if ("onNotificationMessageClicked".equals(method)) {
      onNotificationMessageClicked(context, new UPSNotificationMessage(intent.getExtras()));
    }
  }

  public abstract void onNotificationMessageClicked(Context context, UPSNotificationMessage upsNotificationMessage);

  public abstract void onReceiveRegId(Context context, String regId);
}
