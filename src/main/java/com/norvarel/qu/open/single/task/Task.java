/*
 * Runs a Callable on the given executor, throws away its result and logs any exception so that it
 * does not reach the executor's thread. BACKGROUND_EXECUTOR is a shared cached pool that adds
 * threads as needed.
 */
package com.norvarel.qu.open.single.task;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on an executor.
 */
public class Task {

  public static final ExecutorService BACKGROUND_EXECUTOR = Executors.newCachedThreadPool();

  public static <T> void call(final Callable<T> callable, Executor executor) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        try {
          callable.call();
        } catch (Exception e) {
          com.norvarel.platform.log.Logger.error(e);
        }
      }
    });
  }
}
