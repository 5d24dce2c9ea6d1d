/*
 * Handles a tap on a push notification. onCreate logs every intent extra, then uses the first
 * usable source in a fixed order: a MiPushMessage under key_message, then a non-empty extra
 * string, then a non-empty ext JSON string. It wraps that source in a BrinotiaMessage and passes
 * it to the listener held by BrinotiaPushManager. Only the ext path reports status, calling
 * reportTaskStatus before and after the listener with the task id read from that JSON.
 */
package com.brinotia.innotechpush;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.brinotia.innotechpush.bean.BrinotiaMessage;
import com.brinotia.innotechpush.report.PushReporter;
import com.brinotia.innotechpush.utils.Logger;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HWInternalActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // With no extras, nothing is dispatched and the activity just finishes.
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            if (keys != null) {
                for (String key : keys) {
                    Logger.log(getApplicationContext(), "hwinternal key" + ":" + key + " value" + ":" + bundle.get(key));
                }
            }
            Object intentContent = bundle.get("key_message");
            String content = bundle.getString("extra");
            String ext = bundle.getString("ext");
            // The branches are exclusive, so a MiPushMessage wins even when extra or ext are also
            // present.
            if (intentContent instanceof MiPushMessage) {
                BrinotiaMessage message = new BrinotiaMessage();
                message.setContent(bundle.getString("extra")); //这里只提取内容
                // Title and description come from the MiPushMessage, while the content is the
                // extra string, which may be null here.
                message.setTitle(((MiPushMessage) intentContent).getTitle());
                message.setDescription(((MiPushMessage) intentContent).getDescription());

                if (BrinotiaPushManager.getPushListener() != null) {
                    BrinotiaPushManager.getPushListener().onNotificationMessageClicked(getApplicationContext(), message);
                } else {
                    Logger.log(getApplicationContext(), "推送监听尚未设置");
                }

            } else if (!TextUtils.isEmpty(content)) {
                if (BrinotiaPushManager.getPushListener() != null) {
                    BrinotiaMessage message = new BrinotiaMessage();
                    message.setContent(content); //这里只提取内容
                    BrinotiaPushManager.getPushListener().onNotificationMessageClicked(getApplicationContext(), message);
                } else {
                    Logger.log(getApplicationContext(), "推送监听尚未设置");
                }
            } else if (!TextUtils.isEmpty(ext)) {
                try {
                    // A malformed ext string throws here, which skips both reports and the
                    // listener; the catch below only logs it.
                    JSONObject jsonObject = new JSONObject(ext);
                    // optString yields an empty string when the key is missing, and
                    // reportTaskStatus then sends nothing.
                    String id = jsonObject.optString("brinotia_task_id");
                    reportTaskStatus(id, 7003);
                    if (BrinotiaPushManager.getPushListener() != null) {
                        BrinotiaMessage message = new BrinotiaMessage();
                        message.setContent(ext); //这里只提取内容
                        BrinotiaPushManager.getPushListener().onNotificationMessageClicked(getApplicationContext(), message);
                    } else {
                        Logger.log(getApplicationContext(), "推送监听尚未设置");
                    }
                    // Runs only after the listener returns, because a listener exception jumps to
                    // the catch and skips this second report.
                    reportTaskStatus(id, 7004);

                } catch (Exception e) {
                    Logger.log(getApplicationContext(), "huawei internal activity exception:" + e.getMessage());
                }
            }
        }
        // Reached on every path, including the exception path, so the activity never stays open.
        finish();

    }

    /**
     * Wraps one id and code as a one-element array, e.g. id "t1" with 7003 gives
     * [{"msg_ids":["t1"],"type":7003}], and sends that same array to both the local and the remote
     * reporter.
     */
    private void reportTaskStatus(String id, int type) throws JSONException {
        if (!TextUtils.isEmpty(id)) {
            //上传推送通知结果
            JSONObject jsonObject = new JSONObject();
            JSONArray array = new JSONArray();
            array.put(id);
            jsonObject.put("msg_ids", array);
            jsonObject.put("type", type);
            JSONArray arr = new JSONArray();
            arr.put(jsonObject);
            PushReporter.reportStatusLocal(getApplicationContext(), arr);
            PushReporter.reportStatusRemote(getApplicationContext(), arr);
        }
    }
}
