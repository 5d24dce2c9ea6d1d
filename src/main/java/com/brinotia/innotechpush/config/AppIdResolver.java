package com.brinotia.innotechpush.config;

import android.content.Context;

import com.brinotia.innotechpush.utils.MetaDataReader;

/**
 * This app's id on the brinotia push platform: the manifest's BRINOTIA_APP_ID meta-data (written
 * "brinotia-<number>" so it stays a string); null when it is missing.
 */
public class AppIdResolver {

  public static Integer getAppId(Context context) {
    String value = MetaDataReader.getString(context, "BRINOTIA_APP_ID");
    try {
      return value == null ? null : Integer.valueOf(value.replace("brinotia-", ""));
    } catch (NumberFormatException e) {
      return null;
    }
  }
}
