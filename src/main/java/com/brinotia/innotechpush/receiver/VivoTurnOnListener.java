/*
 * Handles vivo's turn-on result: for state 0 and a non-empty registration id it records vivo and
 * that id in TokenStore. PushStorage then persists them and reports them to the backend.
 */
package com.brinotia.innotechpush.receiver;

import android.content.Context;
import android.text.TextUtils;

import com.brinotia.innotechpush.bean.TokenStore;
import com.brinotia.innotechpush.utils.Logger;
import com.brinotia.innotechpush.utils.PushStorage;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

/**
 * The result of turning vivo push on: once on (state 0), the vivo registration id is stored and
 * saved.
 */
public class VivoTurnOnListener implements IPushActionListener {

  private final Context context;

  public VivoTurnOnListener(Context context) {
    this.context = context.getApplicationContext();
  }

  @Override
  public void onStateChanged(int state) {
    Logger.log(context, "vivo turnOnPush state:" + state);
    String regId = PushClient.getInstance(context).getRegId();
    if (state != 0 || TextUtils.isEmpty(regId)) {
      return;
    }
    // The company and token are set before save because save reads both back from TokenStore.
    TokenStore.getInstance().setCompany("vivo");
    TokenStore.getInstance().setToken(regId);
    PushStorage.save(context);
  }
}
