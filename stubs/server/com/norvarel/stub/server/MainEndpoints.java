package com.norvarel.stub.server;

import com.google.gson.JsonObject;
import com.norvarel.stub.server.BackendServer.Endpoint;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The main screen: the start video, user labels, rewards, task state and upgrade.
 */
class MainEndpoints {

  private final BackendServer server;
  final Map<String, String> labelsByUser = new HashMap<>();
  final Set<String> rewardClaimed = new HashSet<>();

  MainEndpoints(BackendServer server) {
    this.server = server;
  }

  void register(Map<String, Endpoint> endpoints) {
    endpoints.put("/live_video/recommend", params -> server.section("live_video"));
    endpoints.put("/user/labels", params -> {
      String user = (String) server.requireUser(params).get("user_id");
      if (params.containsKey("labels")) {
        labelsByUser.put(user, params.get("labels"));
        return null;
      }
      JsonObject state = new JsonObject();
      state.addProperty("has_labels", labelsByUser.containsKey(user));
      state.add("questions", server.section("label_questions"));
      return state;
    });
    endpoints.put("/reward/exit", params -> {
      server.requireUser(params);
      return server.section("exit_reward");
    });
    // today's reward, until the user claims it
    endpoints.put("/reward/today", params ->
        rewardClaimed.contains(server.requireUser(params).get("user_id")) ? null : server.section("today_reward"));
    endpoints.put("/reward/today/claim", params -> {
      String user = (String) server.requireUser(params).get("user_id");
      if (!rewardClaimed.add(user)) {
        throw new BackendServer.ApiError(2001, "already claimed");
      }
      return server.section("today_reward");
    });
    endpoints.put("/task/state", params -> {
      String user = (String) server.requireUser(params).get("user_id");
      JsonObject state = server.section("task_badge").getAsJsonObject().deepCopy();
      state.addProperty("reward_received", rewardClaimed.contains(user));
      return state;
    });
    endpoints.put("/app/upgrade", params -> {
      JsonObject latest = server.section("upgrade").getAsJsonObject().deepCopy();
      latest.addProperty("has_new", newer(latest.get("version").getAsString(), params.get("version")));
      return latest;
    });
  }

  void reset() {
    labelsByUser.clear();
    rewardClaimed.clear();
  }

  /**
   * Whether the dotted version {@code latest} is newer than {@code current}; an unknown current
   * version gets no offer.
   */
  static boolean newer(String latest, String current) {
    if (current == null || current.isEmpty()) {
      return false;
    }
    String[] x = latest.split("\\.");
    String[] y = current.split("\\.");
    for (int i = 0; i < Math.max(x.length, y.length); i++) {
      int p = i < x.length ? Integer.parseInt(x[i]) : 0;
      int q = i < y.length ? Integer.parseInt(y[i]) : 0;
      if (p != q) {
        return p > q;
      }
    }
    return false;
  }
}
