/*
 * Reads and writes booleans and strings in one private SharedPreferences file, opened on the
 * application context. Each getter and setter opens the file by name again. Writes use apply(), so
 * the in-memory value changes at once and the disk write happens later.
 */
package com.norvarel.framework.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's default key-value store.
 */
public class PreferenceUtil {

  private static final String NAME = "game_preferences";

  private static SharedPreferences prefs(Context context) {
    return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
  }

  public static boolean getBoolean(Context context, String key) {
    // A key that was never written reads as false.
    return prefs(context).getBoolean(key, false);
  }

  public static void putBoolean(Context context, String key, boolean value) {
    prefs(context).edit().putBoolean(key, value).apply();
  }

  public static String getString(Context context, String key, String defValue) {
    return prefs(context).getString(key, defValue);
  }

  public static void putString(Context context, String key, String value) {
    prefs(context).edit().putString(key, value).apply();
  }
}
