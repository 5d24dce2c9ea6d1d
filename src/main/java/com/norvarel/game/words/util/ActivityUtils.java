/*
 * Stateless static helpers for windows, dialogs, dates, network state, installed apps and text
 * views. No method keeps state between calls, and only canPlay uses the application-wide context
 * from App.get() instead of a passed-in one.
 */
package com.norvarel.game.words.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.WindowManager;
import android.widget.TextView;

import com.norvarel.framework.core.common.App;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ActivityUtils {

  public static void applyFullScreen(Activity activity) {
    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  public static void exitFullScreen(Activity activity) {
    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  /**
   * Full screen while the splash ad covers the page.
   */
  public static void prepareForSplash(Activity activity) {
    applyFullScreen(activity);
  }

  public static void dismissSafely(Dialog dialog) {
    try {
      // A null dialog, or one that is not showing, is left alone.
      if (dialog != null && dialog.isShowing()) {
        dialog.dismiss();
      }
    } catch (IllegalArgumentException e) {
      // the window is already gone
    }
  }

  /**
   * Today as yyyyMMdd.
   */
  public static String getToday() {
    // A new formatter is made on each call, which avoids sharing a SimpleDateFormat, a class that
    // is not thread-safe. Locale.US keeps the result to eight ASCII digits.
    return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
  }

  /**
   * Videos play on a connected network.
   */
  public static boolean canPlay() {
    ConnectivityManager manager = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
    // A missing connectivity service and no active network both count as not connected.
    NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }

  /**
   * A count for display: 12345 -> "1.2w".
   */
  public static String formatCount(long count) {
    if (count < 10000) {
      return String.valueOf(count);
    }
    // Counts of 10000 and up are divided by 10000 and shown with one decimal: 25000 becomes 2.5,
    // printed as "2.5w", while 9999 stays "9999".
    return String.format(Locale.US, "%.1fw", count / 10000f);
  }

  public static boolean isAppInstalled(Context context, String packageName) {
    // A null or empty name is answered false without asking the package manager.
    if (packageName == null || packageName.isEmpty()) {
      return false;
    }
    try {
      context.getPackageManager().getPackageInfo(packageName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /**
   * Opens the installed app; false when it has no launch activity.
   */
  public static boolean launchApp(Context context, String packageName) {
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
    if (intent == null) {
      return false;
    }
    // NEW_TASK lets this work from a non-activity context, such as the application context.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
    return true;
  }

  public static void setText(TextView view, String text) {
    if (view != null) {
      view.setText(text == null ? "" : text);
    }
  }
}
