package com.norvarel.stub.server;

import com.google.gson.JsonObject;
import com.norvarel.stub.server.BackendServer.Endpoint;

import java.util.Map;

/**
 * The personal page of the signed-in user: the profile under the account's nickname, wallet and
 * menus, and the game list.
 */
class PersonalEndpoints {

  private final BackendServer server;

  PersonalEndpoints(BackendServer server) {
    this.server = server;
  }

  void register(Map<String, Endpoint> endpoints) {
    endpoints.put("/personal/info", params -> {
      Map<String, Object> user = server.requireUser(params);
      JsonObject page = server.section("personal").getAsJsonObject().deepCopy();
      JsonObject info = page.getAsJsonObject("user_info");
      info.addProperty("nickname", String.valueOf(user.get("nickname")));
      return page;
    });
    endpoints.put("/personal/games", params -> {
      server.requireUser(params);
      return server.section("personal_games");
    });
  }
}
