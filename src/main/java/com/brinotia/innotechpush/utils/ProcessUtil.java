/*
 * Finds a process's name by scanning ActivityManager's running processes for a matching pid.
 */
package com.brinotia.innotechpush.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * The name of a process of this app, by pid.
 */
public class ProcessUtil {

  public static String getProcessName(Context context, int pid) {
    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // The list can be null, and recent Android versions list only the caller's own processes. Any
    // pid not found returns null.
    List<ActivityManager.RunningAppProcessInfo> processes = manager != null ? manager.getRunningAppProcesses() : null;
    if (processes != null) {
      for (ActivityManager.RunningAppProcessInfo process : processes) {
        if (process.pid == pid) {
          return process.processName;
        }
      }
    }
    return null;
  }
}
