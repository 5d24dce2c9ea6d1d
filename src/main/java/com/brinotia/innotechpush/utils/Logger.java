/*
 * Writes the module's messages to logcat at debug level under the tag BrinotiaPush, with the
 * trailing space trimmed.
 */
package com.brinotia.innotechpush.utils;

import android.content.Context;
import android.util.Log;

/**
 * The push module's log.
 */
public class Logger {

  public static final String TAG = "BrinotiaPush ";

  public static void log(Context context, String message) {
    Log.d(TAG.trim(), message);
  }
}
