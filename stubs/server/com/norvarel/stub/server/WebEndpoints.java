package com.norvarel.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.norvarel.stub.server.BackendServer.ApiError;
import com.norvarel.stub.server.BackendServer.Endpoint;

import java.util.List;
import java.util.Map;

/**
 * The signed-in user's profile and session sync, and the app's stats reports.
 */
class WebEndpoints {

  private final BackendServer server;
  private final Gson gson = new Gson();

  WebEndpoints(BackendServer server) {
    this.server = server;
  }

  void register(Map<String, Endpoint> endpoints) {
    // the user's profile: what the account holds over the profile defaults of the data file
    endpoints.put("/user/info", params -> {
      Map<String, Object> user = server.requireUser(params);
      Map<String, Object> profile = gson.fromJson(server.section("user_profile"),
          new TypeToken<Map<String, Object>>() {}.getType());
      profile.putAll(user);
      return profile;
    });
    // the session of a sign-in: its request code must be the sign-in's; the user is no longer new
    endpoints.put("/user/sync", params -> {
      Map<String, Object> user = server.requireUser(params);
      if (!String.valueOf(user.get("request_code")).equals(params.get("request_code"))) {
        throw new ApiError(1101, "request code mismatch");
      }
      boolean newUser = "true".equals(params.get("is_new_user"));
      user.put("is_new_user", false);
      JsonElement value = server.section("user_sync").getAsJsonObject().get(newUser ? "new_user" : "old_user");
      return gson.fromJson("{\"value\":" + value + "}", Map.class);
    });
    endpoints.put("/report/stats", params -> {
      List<Map<String, Object>> events = gson.fromJson(params.get("events"),
          new TypeToken<List<Map<String, Object>>>() {}.getType());
      if (events == null) {
        throw new ApiError(1201, "no events");
      }
      server.statsReports.addAll(events);
      return null;
    });
  }
}
