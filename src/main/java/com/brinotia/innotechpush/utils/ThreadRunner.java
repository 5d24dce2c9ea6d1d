package com.brinotia.innotechpush.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the module's blocking work (vendor token calls) off the main thread, one at a time.
 */
public class ThreadRunner {

  private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

  public static void execute(Runnable runnable) {
    EXECUTOR.execute(runnable);
  }
}
