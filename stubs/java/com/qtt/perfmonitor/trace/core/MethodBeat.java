package com.qtt.perfmonitor.trace.core;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the perf monitor's method tracing (calls its build step puts at method entry
 * and exit, and on activity focus): keeps the entry time of each open method id and nothing else.
 */
public class MethodBeat {

  private static final Map<Integer, Long> ENTERED = new HashMap<>();

  public static synchronized void i(int methodId) {
    ENTERED.put(methodId, System.nanoTime());
  }

  public static synchronized void o(int methodId) {
    ENTERED.remove(methodId);
  }

  public static void at(Activity activity, boolean hasFocus) {
  }
}
