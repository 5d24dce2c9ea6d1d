/*
 * Looks up one string in this application's manifest meta-data.
 */
package com.brinotia.innotechpush.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the application's manifest meta-data strings (vendor app ids and keys).
 */
public class MetaDataReader {

  public static String getString(Context context, String key) {
    try {
      ApplicationInfo info = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      // Returns null when there is no meta-data or no such key. Bundle.getString also gives null
      // when the value is not a string, such as an unquoted number.
      return info.metaData != null ? info.metaData.getString(key) : null;
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
  }
}
