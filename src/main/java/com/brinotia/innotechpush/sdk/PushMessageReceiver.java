/*
 * Base receiver that apps subclass to get push messages. onReceive accepts a message only when its
 * app id matches the one AppIdResolver gives for this app, then routes it by action and message
 * type to the three hooks, which do nothing unless overridden. The guid action is checked
 * separately and goes to the listener from BrinotiaPushManager rather than to a hook.
 */
package com.brinotia.innotechpush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.brinotia.innotechpush.BrinotiaPushManager;
import com.brinotia.innotechpush.config.AppIdResolver;
import com.brinotia.innotechpush.utils.Logger;
import com.brinotia.innotechpush.utils.ProcessUtil;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log(context, "pushmessagereceiver process" + ProcessUtil.getProcessName(context, Process.myPid()));
        Integer appid = AppIdResolver.getAppId(context);
        PushMessage msg = (PushMessage) intent.getSerializableExtra("PushMessage");
        // A missing message, or one for another app id, skips all message routing, but the guid
        // check below still runs; when a message is present, a null app id fails on unboxing with
        // NullPointerException.
        if (msg != null && msg.getAppId() == appid.intValue()) {
            if (intent.getAction().equals("com.brinotia.push.RECEIVE_MESSAGE")) {
                // Messages whose type extra is "getui" are dropped; message types 1 and 2 both
                // count as notifications and any other type as transmission.
                if ("getui".equals(intent.getStringExtra("type"))) {
                    return;
                } else if (msg.getMessageType() == 2) {
                    onNotificationMessage(context, msg);
                } else if (msg.getMessageType() == 1) {
                    onNotificationMessage(context, msg);
                } else {
                    onTransmissionMessage(context, msg);
                }
            } else if (intent.getAction().equals("com.brinotia.push.MESSAGE_CLICK")) {
                onMessageClick(context, msg);
            } else if (intent.getAction().equals("com.brinotia.push.ERROR")) {

            }
        }
        if ("com.brinotia.sdk.push.RECEIVE_GUID".equals(intent.getAction())) {
            if (BrinotiaPushManager.getPushListener() != null) {
                BrinotiaPushManager.getPushListener().onReceiveGuid(context, intent.getStringExtra("guid"));
            } else {
                Logger.log(context, "推送监听尚未设置");
            }
        }
    }

    public void onNotificationMessage(Context context, PushMessage message) {
    }

    public void onMessageClick(Context context, PushMessage message) {
    }

    public void onTransmissionMessage(Context context, PushMessage message) {
    }

}
