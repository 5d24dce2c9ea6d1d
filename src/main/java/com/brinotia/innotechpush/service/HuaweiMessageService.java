/*
 * Receives Huawei HMS push callbacks. A new token is stored in the shared TokenStore singleton
 * under company "huawei", saved with PushStorage, reported with code 601 and broadcast to this
 * app's package with an "HW_" prefix, matching what ThirdRegisterReceiver does after fetching a
 * token itself. An incoming message starts the Getui service through AssistUtils and is passed to
 * the listener from BrinotiaPushManager, if one is set.
 */
package com.brinotia.innotechpush.service;

import android.content.Intent;
import android.os.Process;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.igexin.assist.util.AssistUtils;
import com.brinotia.innotechpush.BrinotiaPushManager;
import com.brinotia.innotechpush.report.PushReporter;
import com.brinotia.innotechpush.bean.BrinotiaMessage;
import com.brinotia.innotechpush.bean.TokenStore;
import com.brinotia.innotechpush.utils.Logger;
import com.brinotia.innotechpush.utils.ProcessUtil;
import com.brinotia.innotechpush.utils.PushStorage;

public class HuaweiMessageService extends HmsMessageService {

    /**
     * token 更新时会走这个方法
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        TokenStore.getInstance().setCompany("huawei");
        TokenStore.getInstance().setToken(token);
        PushStorage.save(getApplicationContext());
        Logger.log(getApplicationContext(), Logger.TAG + "HuaweiPushRevicer onToken: end" + token);
        PushReporter.report(getApplicationContext(), 601, "HuaweiPushRevicer onToken: end" + token);
        Intent intent = new Intent();
        intent.setAction("com.brinotia.push.getui.third_party.register");
        // setPackage limits delivery of the broadcast to receivers inside this app.
        intent.setPackage(getApplicationContext().getPackageName());
        intent.putExtra("token", "HW_" + token);
        Logger.log(getApplicationContext(), "send huawei token:" + token);
        getApplicationContext().sendBroadcast(intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Logger.log(getApplicationContext(), Logger.TAG + "onNotificationMessageArrived() -> ，" + ProcessUtil.getProcessName(getApplication(), Process.myPid()));
        // This start is not inside a try, so anything it throws ends the callback before the
        // listener is reached.
        AssistUtils.startGetuiService(getApplicationContext());
        if (BrinotiaPushManager.getPushListener() != null) {
            BrinotiaPushManager.getPushListener().onNotificationMessageArrived(getApplicationContext(), convertMessage(message));
        } else {
            Logger.log(getApplicationContext(), "推送监听尚未设置");
        }

    }

    /**
     * 华为推送消息转换为 BrinotiaMessage
     */
    private BrinotiaMessage convertMessage(RemoteMessage message) {
        // Only the data payload is copied, into the content field; title, message id and custom
        // stay unset.
        BrinotiaMessage msg = new BrinotiaMessage();
        msg.setContent(message.getData());
        return msg;
    }


}
