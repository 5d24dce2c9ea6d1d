package com.norvarel.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvarel.stub.server.BackendServer.ApiError;
import com.norvarel.stub.server.BackendServer.Endpoint;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Game search: the hot list (hot games, hot words, recommendations) and the keyword search over
 * the game catalogue of search.json.
 */
class SearchEndpoints {

  private final BackendServer server;

  SearchEndpoints(BackendServer server) {
    this.server = server;
  }

  void register(Map<String, Endpoint> endpoints) {
    endpoints.put("/search/hot", params -> {
      while (server.hotHeld) {
        try {
          server.wait(); // called holding the server: lets the other calls in
        } catch (InterruptedException e) {
          throw new ApiError(500, "interrupted");
        }
      }
      Map<String, Object> hot = new LinkedHashMap<>();
      hot.put("hot_games", games(server.section("search_hot_game_ids")));
      hot.put("hot_words", server.section("search_hot_words"));
      hot.put("recommends", games(server.section("search_recommend_ids")));
      return hot;
    });
    // the games whose title or description holds the keyword (any letter case)
    endpoints.put("/search/games", params -> {
      if (server.searchErrorCode != 0) {
        throw new ApiError(server.searchErrorCode, "search unavailable");
      }
      String keyword = params.get("keyword") == null ? "" : params.get("keyword").trim().toLowerCase(Locale.ROOT);
      if (keyword.isEmpty()) {
        throw new ApiError(2001, "no keyword");
      }
      JsonArray items = new JsonArray();
      for (JsonElement game : server.section("search_games").getAsJsonArray()) {
        JsonObject g = game.getAsJsonObject();
        String text = (g.get("title").getAsString() + " " + (g.has("description") ? g.get("description").getAsString() : ""))
            .toLowerCase(Locale.ROOT);
        if (text.contains(keyword)) {
          items.add(g);
        }
      }
      Map<String, Object> result = new LinkedHashMap<>();
      result.put("items", items);
      if (server.section("search_low_threshold") != null) {
        result.put("low_threshold", server.section("search_low_threshold"));
      }
      result.put("everyone_search", server.section("search_everyone_words"));
      return result;
    });
  }

  private JsonArray games(JsonElement ids) {
    JsonArray list = new JsonArray();
    for (JsonElement id : ids.getAsJsonArray()) {
      for (JsonElement game : server.section("search_games").getAsJsonArray()) {
        if (game.getAsJsonObject().get("app_id").equals(id)) {
          list.add(game);
        }
      }
    }
    return list;
  }
}
