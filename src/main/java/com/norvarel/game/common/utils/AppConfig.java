package com.norvarel.game.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Build settings kept as application meta-data in the manifest.
 */
public class AppConfig {

  /**
   * The setting's text, "" when the manifest has none.
   */
  public static String getString(Context context, String key) {
    try {
      Bundle metaData = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
      Object value = metaData == null ? null : metaData.get(key);
      return value == null ? "" : String.valueOf(value);
    } catch (PackageManager.NameNotFoundException e) {
      return "";
    }
  }
}
