/*
 * Handles the Heytap register result: for code 0 and a non-empty id it records oppo and the id,
 * then saves and reports them through PushStorage. It then broadcasts the id to this app's own
 * receivers with an OP_ prefix.
 */
package com.brinotia.innotechpush.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brinotia.innotechpush.bean.TokenStore;
import com.brinotia.innotechpush.utils.Logger;
import com.brinotia.innotechpush.utils.PushStorage;
import com.heytap.mcssdk.callback.PushCallback;

/**
 * The Heytap (OPPO) register result: the registration id is stored and saved, and handed to Getui
 * as the Huawei token is.
 */
public class OppoRegisterCallback implements PushCallback {

  private final Context context;

  public OppoRegisterCallback(Context context) {
    this.context = context.getApplicationContext();
  }

  @Override
  public void onRegister(int code, String registerId) {
    Logger.log(context, "oppo onRegister code:" + code + " registerId:" + registerId);
    if (code != 0 || TextUtils.isEmpty(registerId)) {
      return;
    }
    TokenStore.getInstance().setCompany("oppo");
    TokenStore.getInstance().setToken(registerId);
    PushStorage.save(context);
    Intent intent = new Intent();
    intent.setAction("com.brinotia.push.getui.third_party.register");
    // setPackage keeps the broadcast inside this app's package.
    intent.setPackage(context.getPackageName());
    // For example, registerId abc is sent as token OP_abc.
    intent.putExtra("token", "OP_" + registerId);
    context.sendBroadcast(intent);
  }
}
