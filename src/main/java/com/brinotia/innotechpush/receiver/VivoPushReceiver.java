/*
 * Handles callbacks from the vivo push SDK. A notification click becomes a BrinotiaMessage that
 * goes to the app's listener from BrinotiaPushManager when one is set; if the click's params carry
 * a brinotia_task_id, a status record of type 9004 is then reported both locally and remotely. A
 * new registration id is only reported, under code 605.
 */
package com.brinotia.innotechpush.receiver;

import android.content.Context;
import android.text.TextUtils;

import com.brinotia.innotechpush.BrinotiaPushManager;
import com.brinotia.innotechpush.report.PushReporter;
import com.brinotia.innotechpush.bean.BrinotiaMessage;
import com.brinotia.innotechpush.utils.Logger;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VivoPushReceiver extends OpenClientPushMessageReceiver {
    @Override
    public void onNotificationMessageClicked(Context context, com.vivo.push.model.UPSNotificationMessage upsNotificationMessage) {
        Logger.log(context,"vivo onNotificationMessageClicked UPSNotificationMessage:" + upsNotificationMessage);
        // Stays empty without params, or becomes null when params lacks the key; TextUtils.isEmpty
        // treats both as empty, so the status report below is skipped.
        String taskId = "";
        BrinotiaMessage message = new BrinotiaMessage();
        // Concatenating with "" turns the message id into a string.
        message.setMessageId(upsNotificationMessage.getMsgId() + "");
        message.setTitle(upsNotificationMessage.getTitle());
        message.setContent(upsNotificationMessage.getContent());
        Map<String, String> params = upsNotificationMessage.getParams();
        if(null != params && params.size() > 0){
            // All params go into the custom field as one JSON object, e.g.
            // {"brinotia_task_id":"42"}.
            message.setCustom((new JSONObject(params)).toString());
            taskId = params.get("brinotia_task_id");
        }
        Logger.log(context,"vivo onNotificationMessageClicked getSkipContent:" + upsNotificationMessage.getSkipContent());
        Logger.log(context,"vivo onNotificationMessageClicked getParams:" + upsNotificationMessage.getParams());
        if(BrinotiaPushManager.getPushListener() != null){
            BrinotiaPushManager.getPushListener().onNotificationMessageClicked(context, message);
        }else{
            Logger.log(context,"推送监听尚未设置");
        }
        try{
            if(!TextUtils.isEmpty(taskId)) {
                // Builds a one-element array such as [{"msg_ids":["42"],"type":9004}]; the same
                // array goes to both report calls, and any exception while building or reporting
                // is swallowed.
                JSONObject obj = new JSONObject();
                JSONArray ids = new JSONArray();
                ids.put(taskId);
                obj.put("msg_ids", ids);
                obj.put("type", 9004);
                JSONArray array = new JSONArray();
                array.put(obj);
                PushReporter.reportStatusLocal(context,array);
                PushReporter.reportStatusRemote(context,array);
            }
        }catch (Exception e){}

    }


    @Override
    public void onReceiveRegId(Context context, String regId) {
        PushReporter.report(context, 605, "vivo onReceiveRegId regId:" + regId);
    }
}
