/*
 * Listens for the third-party register broadcast and queues the token it carries on the Getui
 * assist MessageManger; any other action is only logged.
 */
package com.brinotia.innotechpush.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.igexin.assist.MessageBean;
import com.igexin.assist.action.MessageManger;
import com.brinotia.innotechpush.utils.Logger;

public class GetuiRegisterReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.log(context, "GetuiRegisterReceiver action" + action);
        if ("com.brinotia.push.getui.third_party.register".equals(action)) {
            String token = intent.getStringExtra("token");
            // getStringExtra returns null when the token extra is absent, so a null token is
            // queued.
            MessageBean bean = new MessageBean(context, "token", token);
            MessageManger.getInstance().addMessage(bean);
        }
    }
}
