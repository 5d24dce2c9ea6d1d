package com.norvarel.qu.open.single.task;

/**
 * Work for a Task.
 */
public interface Callable<T> {

  T call() throws Exception;
}
