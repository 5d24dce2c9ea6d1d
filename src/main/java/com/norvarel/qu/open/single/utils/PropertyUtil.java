/*
 * Stores string properties in one private SharedPreferences file per group, named "property_" plus
 * the group, for example "property_system". A missing key reads as null, and writes go to disk in
 * the background while reads see them at once.
 */
package com.norvarel.qu.open.single.utils;

import android.content.Context;

/**
 * Named properties kept per group, e.g. group "system" key "privacy".
 */
public class PropertyUtil {

  private static android.content.SharedPreferences group(Context context, String group) {
    return context.getApplicationContext().getSharedPreferences("property_" + group, Context.MODE_PRIVATE);
  }

  public static String getProperty(Context context, String group, String key) {
    return group(context, group).getString(key, null);
  }

  public static void setProperty(Context context, String group, String key, String value) {
    group(context, group).edit().putString(key, value).apply();
  }
}
