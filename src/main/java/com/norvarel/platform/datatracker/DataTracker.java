/*
 * Events are built with chained setters, then queued in a static list that all threads share under
 * its own lock. Once the queue holds ten events, or on trackImmediate, send copies the queue,
 * empties it and posts the copy as JSON in one request. A failed post is only logged, and those
 * events are not queued again.
 */
package com.norvarel.platform.datatracker;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.framework.core.utils.NameValueUtils;
import com.norvarel.game.words.request.ApiCallback;
import com.norvarel.game.words.request.ApiResponse;
import com.norvarel.game.words.request.GameApiException;
import com.norvarel.game.words.request.GameRequest;
import com.norvarel.platform.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The platform's event tracker: a command event (topic, cmd, action and a map of values) is sent
 * to the server's /x/track. track() sends events in batches of BATCH_SIZE, trackImmediate() sends
 * the pending batch with this event at once.
 */
public class DataTracker {

  private static final String TAG = "DataTracker";
  private static final int BATCH_SIZE = 10;
  /**
   * Shared by every thread that tracks; each read or write holds this list's lock.
   */
  private static final List<CmdEvent> PENDING = new ArrayList<>();

  public static CmdEvent newCmdEvent() {
    return new CmdEvent();
  }

  public static class CmdEvent {
    String topic;
    int cmd;
    String action;
    /**
     * Only the reference is stored, so changes the caller makes to the map before the batch is
     * sent show up in the sent event.
     */
    Map<String, ?> map;

    public CmdEvent topic(String topic) {
      this.topic = topic;
      return this;
    }

    public CmdEvent cmd(int cmd) {
      this.cmd = cmd;
      return this;
    }

    public CmdEvent map(Map<String, ?> map) {
      this.map = map;
      return this;
    }

    public CmdEvent action(String action) {
      this.action = action;
      return this;
    }

    public void track() {
      synchronized (PENDING) {
        PENDING.add(this);
        // Example: with nine events queued, the tenth add makes the size 10 and falls through to
        // send; sizes 1 to 9 return and wait.
        if (PENDING.size() < BATCH_SIZE) {
          return;
        }
      }
      // Called outside the lock. Another thread may empty the queue first, and then send finds an
      // empty list and returns.
      send();
    }

    public void trackImmediate() {
      synchronized (PENDING) {
        PENDING.add(this);
      }
      send();
    }
  }

  private static void send() {
    final List<CmdEvent> events;
    synchronized (PENDING) {
      // Copying and clearing under one lock means each queued event goes into at most one batch.
      events = new ArrayList<>(PENDING);
      PENDING.clear();
    }
    // The queue is already cleared by this point, so with no App the events are dropped rather
    // than kept for later.
    if (App.get() == null || events.isEmpty()) {
      return;
    }
    NameValueUtils params = NameValueUtils.init().append("events", JSONUtils.toJSON(events));
    GameRequest.post(App.get(), "/x/track", params, Object.class, new ApiCallback<ApiResponse<Object>>() {
      @Override
      public void onSuccess(ApiResponse<Object> response) {
      }

      @Override
      public void onFailure(GameApiException e) {
        Logger.error(TAG, "track failed: " + e.message);
      }
    });
  }
}
