/*
 * Service for OPPO push SDK callbacks, built like HeytapPushService but on the PushService base
 * class: each processMessage overload hands the message to the base class first and logs it, and
 * the app and data message overloads also try to start the Getui service, ignoring any Throwable.
 */
package com.brinotia.innotechpush.service;

import android.content.Context;

import com.heytap.mcssdk.PushService;
import com.heytap.mcssdk.mode.CommandMessage;
import com.heytap.mcssdk.mode.SptDataMessage;
import com.igexin.assist.util.AssistUtils;
import com.brinotia.innotechpush.utils.Logger;

public class OppoPushService extends PushService {

    /**
     * 命令消息回调
     */
    @Override
    public void processMessage(Context context, CommandMessage commandMessage) {
        super.processMessage(context, commandMessage);
        // The log line adds the current thread's description and id, showing which thread
        // delivered the command.
        Logger.log(context, "commandMessage" + commandMessage + Thread.currentThread().toString() + Thread.currentThread().getId());
    }


    /**
     * 应用消息回调
     */
    @Override
    public void processMessage(Context context, com.heytap.mcssdk.mode.AppMessage message) {
        super.processMessage(context, message);
        try {
            AssistUtils.startGetuiService(context);
        }catch (Throwable t){
        }
        Logger.log(context, "appMessage" + message);


    }


    /**
     * 数据消息回调
     */
    @Override
    public void processMessage(Context context, SptDataMessage message) {
        // The base class receives the application context rather than the one passed in; logging
        // and the service start still use the given context.
        super.processMessage(context.getApplicationContext(), message);
        Logger.log(context, "sptDataMessage" + message);
        try {
            AssistUtils.startGetuiService(context);
        }catch (Throwable t){
        }
    }


}
