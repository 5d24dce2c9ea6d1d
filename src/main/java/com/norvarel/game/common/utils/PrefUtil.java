/*
 * Stores values in a private SharedPreferences file on the application context. get() and put()
 * handle several types by checking the runtime class of the value, and the typed helpers read or
 * write one type each.
 */
package com.norvarel.game.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvarel.framework.core.common.App;

import java.util.HashSet;
import java.util.Set;

/**
 * The game module's key-value store, on the application context.
 */
public class PrefUtil {

  private static SharedPreferences prefs() {
    return App.get().getSharedPreferences("game_common", Context.MODE_PRIVATE);
  }

  /**
   * A value of the default's type: String, Boolean, Integer, Long or Set of String.
   */
  @SuppressWarnings("unchecked")
  public static <T> T get(String key, T defValue) {
    // getAll() returns the value with the type it was stored under, so the type check below can
    // compare it with the default.
    Object value = prefs().getAll().get(key);
    if (value instanceof Set) {
      // The copy lets callers change the returned set without touching the set held by
      // SharedPreferences.
      value = new HashSet<>((Set<String>) value);
    }
    // A stored value is returned only if it is an instance of the default's class. For example, a
    // stored Integer 5 read with default 0L gives 0L. A null default accepts any stored value.
    return value != null && (defValue == null || defValue.getClass().isInstance(value)) ? (T) value : defValue;
  }

  @SuppressWarnings("unchecked")
  public static void put(String key, Object value) {
    SharedPreferences.Editor editor = prefs().edit();
    if (value instanceof Boolean) {
      editor.putBoolean(key, (Boolean) value);
    } else if (value instanceof Integer) {
      editor.putInt(key, (Integer) value);
    } else if (value instanceof Long) {
      editor.putLong(key, (Long) value);
    } else if (value instanceof Set) {
      editor.putStringSet(key, (Set<String>) value);
    } else {
      // Types other than those above are stored as their String form. A null value is passed to
      // putString, which removes the key.
      editor.putString(key, value == null ? null : String.valueOf(value));
    }
    editor.apply();
  }

  public static boolean getBoolean(String key, boolean defValue) {
    return prefs().getBoolean(key, defValue);
  }

  public static void putBoolean(String key, boolean value) {
    put(key, value);
  }

  public static int getInt(String key) {
    // A missing key reads as 0.
    return prefs().getInt(key, 0);
  }

  public static long getLong(String key) {
    return prefs().getLong(key, 0L);
  }

  public static String getString(String key) {
    // A missing key reads as "".
    return prefs().getString(key, "");
  }

  public static void putString(String key, String value) {
    put(key, value);
  }
}
