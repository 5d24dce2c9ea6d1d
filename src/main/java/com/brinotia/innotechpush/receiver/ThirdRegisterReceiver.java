/*
 * Receives broadcasts asking for registration with a vendor push SDK and dispatches on the
 * "company" extra to that vendor's register call, reading ids and keys from manifest meta-data
 * through MetaDataReader. The Huawei path fetches a token on a ThreadRunner thread, stores it in
 * the shared TokenStore singleton, saves it with PushStorage, reports it and rebroadcasts it to
 * this app's own package, the same steps HuaweiMessageService.onNewToken takes. A second action
 * turns vivo push on. Unknown actions or company values match no branch and do nothing.
 */
package com.brinotia.innotechpush.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hms.aaid.HmsInstanceId;
import com.brinotia.innotechpush.report.PushReporter;
import com.brinotia.innotechpush.bean.TokenStore;
import com.brinotia.innotechpush.utils.Logger;
import com.brinotia.innotechpush.utils.MetaDataReader;
import com.brinotia.innotechpush.utils.PushStorage;
import com.brinotia.innotechpush.utils.ThreadRunner;
import com.brinotia.innotechpush.service.OppoRegisterCallback;
import com.meizu.cloud.pushsdk.PushManager;
import com.vivo.push.PushClient;

public class ThirdRegisterReceiver extends BroadcastReceiver {
    /**
     * 接收到第三方推送厂商的注册指令，调用第三方推送厂商的注册接口
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.brinotia.push.third_party.register".equals(action)) {
            String company = intent.getStringExtra("company");
            // The company extra must be present: a switch on a null String throws
            // NullPointerException out of onReceive.
            switch (company) {
                case "mi":
                    String mi_app_id = MetaDataReader.getString(context, "MI_APP_ID");
                    String mi_app_key = MetaDataReader.getString(context, "MI_APP_KEY");
                    //小米
                    com.xiaomi.mipush.sdk.MiPushClient.registerPush(context, mi_app_id.replace("brinotia-", ""), mi_app_key.replace("brinotia-", ""));
                    break;
                case "meizu":
                    // Only the Meizu app id has the prefix removed; the key is passed exactly as
                    // read from meta-data.
                    PushManager.register(context, MetaDataReader.getString(context,"MEIZU_APP_ID").replace("brinotia-", ""), MetaDataReader.getString(context,"MEIZU_APP_KEY"));
                    break;
                case "huawei":
                    // The token fetch runs on ThreadRunner, so its result and the broadcast below
                    // arrive after onReceive has returned.
                    ThreadRunner.execute(new Runnable() {
                        @Override
                        public void run() {
                            String token = null;
                            try {
                                // "appid=" is removed from the meta-data value to leave the bare
                                // id; a null or empty token skips all the storing, reporting and
                                // broadcasting below.
                                token = HmsInstanceId.getInstance(context).getToken(MetaDataReader.getString(context,"com.huawei.hms.client.appid").replace("appid=",""), "HCM");
                                if (!TextUtils.isEmpty(token)) {
                                    TokenStore.getInstance().setCompany("huawei");
                                    TokenStore.getInstance().setToken(token);
                                    PushStorage.save(context);
                                    Logger.log(context, Logger.TAG + "HuaweiPushRevicer onToken: end" + token);
                                    PushReporter.report(context, 601, "HuaweiPushRevicer onToken: end" + token);
                                    Intent intent = new Intent();
                                    intent.setAction("com.brinotia.push.getui.third_party.register");
                                    intent.setPackage(context.getPackageName());
                                    // The token is sent with a vendor prefix, e.g. token "abc"
                                    // goes out as "HW_abc".
                                    intent.putExtra("token", "HW_" + token);
                                    Logger.log(context, "send huawei token:" + token);
                                    context.sendBroadcast(intent);
                                }
                            } catch (Exception e) {
                                // Any exception from the fetch or the later steps is only logged,
                                // so a token already saved may never be broadcast.
                                Logger.log(context, "getToken failed." + e.toString());
                            }
                        }
                    });
                    break;
                case "vivo":
                    try {
                        // Both calls share one try: if the first throws, the second is skipped,
                        // and either failure is logged rather than rethrown.
                        PushClient.getInstance(context).a();
                        PushClient.getInstance(context).b();
                    } catch (Exception e) {
                        Logger.log(context, "vivo reg fail:" + e.getMessage());
                    }
                    break;
                case "oppo":
                    com.heytap.mcssdk.PushManager.getInstance().register(context, MetaDataReader.getString(context,"OPPO_APP_KEY"), MetaDataReader.getString(context,"OPPO_APP_SECRET"), new OppoRegisterCallback(context));
                    break;
            }
        } else if ("com.brinotia.push.third_party.turn_on".equals(action)) {
            String company = intent.getStringExtra("company");
            switch (company) {
                case "vivo":
                    // Only vivo handles the turn_on action; VivoTurnOnListener receives the
                    // outcome.
                    PushClient.getInstance(context).turnOnPush(new VivoTurnOnListener(context));
                    break;
            }
        }
    }

}
