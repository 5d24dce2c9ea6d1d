package com.norvarel.open.qbase.push;

import android.content.Context;

import com.brinotia.innotechpush.BrinotiaPushManager;

/**
 * Starts push for the signed-in user.
 */
public class PushInitializer {

  public static void init(Context context, String userId) {
    BrinotiaPushManager.getInstance().init(context, userId);
  }
}
