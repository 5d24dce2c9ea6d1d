package com.norvarel.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvarel.stub.server.BackendServer.ApiError;
import com.norvarel.stub.server.BackendServer.Endpoint;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The home feed views: each category's feed (home.json), the timed award (its countdown starts
 * when first asked for and starts again on each claim) and feed-coin claims (once each).
 */
class HomeEndpoints {

  private final BackendServer server;
  private long awardEndTime;
  private final Set<String> claimedCoins = new HashSet<>();

  HomeEndpoints(BackendServer server) {
    this.server = server;
  }

  void reset() {
    awardEndTime = 0;
    claimedCoins.clear();
  }

  void register(Map<String, Endpoint> endpoints) {
    // a category with no feed answers no data
    endpoints.put("/home/feeds", params -> {
      JsonElement games = server.section("home_feeds").getAsJsonObject().get(params.get("category_id"));
      if (games == null) {
        return null;
      }
      Map<String, Object> feeds = new LinkedHashMap<>();
      feeds.put("game_list", games);
      return feeds;
    });
    endpoints.put("/home/award", params -> {
      if (awardEndTime == 0) {
        awardEndTime = now() + award().get("first_wait_seconds").getAsLong();
      }
      return awardState();
    });
    endpoints.put("/home/award/receive", params -> {
      server.requireUser(params);
      if (awardEndTime == 0 || awardEndTime > now()) {
        throw new ApiError(3001, "award not ready");
      }
      awardEndTime = now() + award().get("interval_seconds").getAsLong();
      return awardState();
    });
    endpoints.put("/home/feed_coin/receive", params -> {
      server.requireUser(params);
      String id = params.get("id");
      if (id == null || !claimedCoins.add(id)) {
        throw new ApiError(3002, "coins already claimed");
      }
      return null;
    });
  }

  private JsonObject award() {
    return server.section("home_award").getAsJsonObject();
  }

  private Map<String, Object> awardState() {
    Map<String, Object> state = new LinkedHashMap<>();
    state.put("title", award().get("title").getAsString());
    state.put("coin", award().get("coin").getAsInt());
    state.put("end_time", awardEndTime);
    return state;
  }

  private static long now() {
    return System.currentTimeMillis() / 1000;
  }
}
