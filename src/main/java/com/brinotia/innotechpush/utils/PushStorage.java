package com.brinotia.innotechpush.utils;

import android.content.Context;

import com.brinotia.innotechpush.bean.TokenStore;
import com.brinotia.innotechpush.report.PushReporter;

/**
 * Keeps the registered vendor token: in the module's preferences, and with the backend for the
 * signed-in user.
 */
public class PushStorage {

  private static final String PREFS = "brinotia_push";

  public static void save(Context context) {
    TokenStore store = TokenStore.getInstance();
    String company = store.getCompany();
    String token = store.getToken();
    context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
        .putString("company", company).putString("token", token).apply();
    PushReporter.reportToken(context, company, token);
  }
}
