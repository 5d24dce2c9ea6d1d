// Stand-in for the Cocos runtime SDK's PendingTaskQueue (closed engine SDK): runs a GL-thread task
// now, or keeps it while the game is paused.
package com.cocos.game.utils;

import java.util.ArrayList;
import java.util.List;

public class PendingTaskQueue {
  private static final PendingTaskQueue INSTANCE = new PendingTaskQueue();

  public boolean paused;
  public final List<Runnable> pendingTasks = new ArrayList<>();

  public static PendingTaskQueue getInstance() {
    return INSTANCE;
  }

  public void post(Runnable task) {
    if (paused) {
      pendingTasks.add(task);
    } else {
      task.run();
    }
  }
}
