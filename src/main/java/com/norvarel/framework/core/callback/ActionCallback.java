package com.norvarel.framework.core.callback;

/**
 * Receives the outcome of an action.
 */
public interface ActionCallback<T> {

  void action(T result);
}
