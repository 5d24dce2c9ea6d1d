package com.norvarel.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.norvarel.stub.server.BackendServer.ApiError;
import com.norvarel.stub.server.BackendServer.Endpoint;

import java.util.Map;

/**
 * Push: vendor tokens kept per user and vendor ("push_tokens"), the module's event reports
 * ("push_reports") and message states kept per message id ("push_states").
 */
class PushEndpoints {

  private final BackendServer server;

  PushEndpoints(BackendServer server) {
    this.server = server;
  }

  void register(Map<String, Endpoint> endpoints) {
    endpoints.put("/push/token", params -> {
      String userId = String.valueOf(server.requireUser(params).get("user_id"));
      String company = params.get("company");
      String token = params.get("push_token");
      if (company == null || company.isEmpty() || token == null || token.isEmpty()) {
        throw new ApiError(1301, "company and push_token needed");
      }
      JsonObject tokens = server.section("push_tokens").getAsJsonObject();
      if (!tokens.has(userId)) {
        tokens.add(userId, new JsonObject());
      }
      tokens.getAsJsonObject(userId).addProperty(company, token);
      return tokens.get(userId);
    });
    endpoints.put("/push/report", params -> {
      JsonObject report = new JsonObject();
      report.addProperty("code", Integer.parseInt(params.getOrDefault("code", "0")));
      report.addProperty("msg", params.get("msg"));
      Map<String, Object> user = server.usersByToken.get(params.get("token"));
      report.addProperty("user_id", user != null ? String.valueOf(user.get("user_id")) : null);
      server.section("push_reports").getAsJsonArray().add(report);
      return null;
    });
    endpoints.put("/push/status", params -> {
      JsonElement parsed;
      try {
        parsed = new JsonParser().parse(params.getOrDefault("states", ""));
      } catch (RuntimeException e) {
        throw new ApiError(1302, "states is not JSON");
      }
      if (!parsed.isJsonArray()) {
        throw new ApiError(1302, "states is not a JSON array");
      }
      JsonObject states = server.section("push_states").getAsJsonObject();
      int count = 0;
      for (JsonElement item : parsed.getAsJsonArray()) {
        JsonObject state = item.getAsJsonObject();
        for (JsonElement id : state.getAsJsonArray("msg_ids")) {
          if (!states.has(id.getAsString())) {
            states.add(id.getAsString(), new JsonArray());
          }
          states.getAsJsonArray(id.getAsString()).add(new JsonPrimitive(state.get("type").getAsInt()));
          count++;
        }
      }
      return count;
    });
  }
}
