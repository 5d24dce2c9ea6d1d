package com.brinotia.innotechpush.service;

import android.content.Context;

import com.heytap.mcssdk.PushService;
import com.heytap.mcssdk.d.b;
import com.heytap.mcssdk.d.e;
import com.igexin.assist.util.AssistUtils;
import com.brinotia.innotechpush.utils.Logger;

public class OppoPushService extends PushService {

    /**
     * 命令消息回调
     */
    @Override
    public void a(Context context, b commandMessage) {
        super.a(context, commandMessage);
        Logger.log(context, "commandMessage" + commandMessage + Thread.currentThread().toString() + Thread.currentThread().getId());
    }


    /**
     * 应用消息回调
     */
    @Override
    public void a(Context context, com.heytap.mcssdk.d.a_2 message) {
        super.a(context, message);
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
    public void a(Context context, e message) {
        super.a(context.getApplicationContext(), message);
        Logger.log(context, "sptDataMessage" + message);
        try {
            AssistUtils.startGetuiService(context);
        }catch (Throwable t){
        }
    }


}
