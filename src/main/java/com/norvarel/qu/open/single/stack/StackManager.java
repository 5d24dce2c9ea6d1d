package com.norvarel.qu.open.single.stack;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.norvarel.qu.open.AbstractWebViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open H5 / mini-game container activities (tasks), oldest first. Going back from a task
 * brings the task under it to the front.
 */
public class StackManager {

  private static final List<Activity> TASKS = new ArrayList<>();

  public interface Listener {
    /**
     * The back key was pressed on a loaded page.
     */
    void clickKey();
  }

  public static synchronized void push(Activity activity) {
    TASKS.remove(activity);
    TASKS.add(activity);
  }

  public static synchronized void remove(Activity activity) {
    TASKS.remove(activity);
  }

  /**
   * Leaves {@code activity} for the task under it; false when there is none.
   */
  public static boolean goBack(Activity activity) {
    return goBack(activity, false, true, null);
  }

  /**
   * Back from {@code activity}: from the key on a loaded page the page hears it first
   * ({@code listener}). The activity is left for the task under it, or left outright when
   * {@code force} (the page has not loaded yet); otherwise false: the caller goes back in the
   * page.
   */
  public static synchronized boolean goBack(Activity activity, boolean fromKey, boolean force, Listener listener) {
    if (activity == null) {
      return false;
    }
    if (fromKey && !force && listener != null) {
      listener.clickKey();
    }
    int index = TASKS.indexOf(activity);
    Activity previous = index > 0 ? TASKS.get(index - 1) : null;
    if (previous != null) {
      Intent intent = new Intent(activity, previous.getClass());
      intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      activity.startActivity(intent);
      activity.finish();
      return true;
    }
    if (fromKey && force) {
      activity.finish();
      return true;
    }
    return false;
  }

  /**
   * Forgets the tasks whose page (fragment or activity) is of {@code cls} and that are closing.
   */
  public static synchronized void recycleTask(Class<?> cls) {
    for (Activity activity : new ArrayList<>(TASKS)) {
      if ((activity.isFinishing() || activity.isDestroyed()) && pageClass(activity) == cls) {
        TASKS.remove(activity);
      }
    }
  }

  /**
   * Closes every task.
   */
  public static synchronized void recycleAll() {
    for (Activity activity : new ArrayList<>(TASKS)) {
      activity.finish();
    }
    TASKS.clear();
  }

  public static synchronized String getInfo() {
    StringBuilder info = new StringBuilder("[");
    for (Activity activity : TASKS) {
      info.append(info.length() > 1 ? ", " : "").append(pageClass(activity).getSimpleName());
    }
    return info.append("]").toString();
  }

  private static Class<?> pageClass(Activity activity) {
    if (activity instanceof AbstractWebViewActivity) {
      Fragment fragment = ((AbstractWebViewActivity) activity).getFragment();
      if (fragment != null) {
        return fragment.getClass();
      }
    }
    return activity.getClass();
  }
}
