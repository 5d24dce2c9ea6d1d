/*
 * Thin static wrappers over android.util.Log. Each message goes through String.valueOf, so a null
 * message logs as "null" instead of throwing.
 */
package com.norvarel.platform.log;

import android.util.Log;

/**
 * The platform's log, over android.util.Log.
 */
public class Logger {

  public static void log(String message) {
    Log.d("Logger", String.valueOf(message));
  }

  public static void log(String tag, String message) {
    Log.d(tag, String.valueOf(message));
  }

  public static void debug(String tag, String message) {
    Log.d(tag, String.valueOf(message));
  }

  public static void info(String tag, String message) {
    Log.i(tag, String.valueOf(message));
  }

  public static void error(String tag, String message) {
    Log.e(tag, String.valueOf(message));
  }

  /**
   * Uses the fixed tag "Logger" and passes the throwable as well, so its stack trace is logged.
   */
  public static void error(Throwable throwable) {
    Log.e("Logger", String.valueOf(throwable), throwable);
  }
}
