/*
 * Registers the author info and author videos endpoints, both reading BackendServer.data.
 * profile() rejects an unknown author id with 1201. followers() scans author_follows, a map from
 * user id to an array of author ids. videos() keeps the feed_videos entries with video_type 1 by
 * that author and cuts one page from them. The info answer combines a copy of the profile, the
 * follow state and the follower count with the first page of videos.
 */
package com.norvarel.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvarel.stub.server.BackendServer.ApiError;
import com.norvarel.stub.server.BackendServer.Endpoint;

import java.util.Map;

/**
 * Author pages: the author (from author_profiles, with the follower count and the caller's follow
 * state as stored by the follow call) and their videos from feed_videos, page by page.
 */
class AuthorEndpoints {

  private final BackendServer server;

  AuthorEndpoints(BackendServer server) {
    this.server = server;
  }

  void register(Map<String, Endpoint> endpoints) {
    endpoints.put("/author/info", params -> {
      String authorId = params.get("author_id");
      JsonObject profile = profile(authorId);
      // A deep copy is needed because the added fields must not change the profile stored in data.
      JsonObject author = profile.deepCopy();
      author.addProperty("id", authorId);
      // The token is optional: with no signed-in user, has_focus is false.
      Map<String, Object> user = server.usersByToken.get(params.get("token"));
      boolean followed = user != null && followers(authorId).contains(String.valueOf(user.get("user_id")));
      author.addProperty("has_focus", followed);
      // Adds the live followers to the stored count: a stored fans_count of 120 with 2 following
      // users gives 122.
      author.addProperty("fans_count", profile.get("fans_count").getAsInt() + followers(authorId).size());
      JsonObject answer = new JsonObject();
      answer.add("author", author);
      answer.add("videos", videos(authorId, 1));
      return answer;
    });
    endpoints.put("/author/videos", params -> {
      // Called only for its check, so an unknown author gets 1201 before any paging.
      profile(params.get("author_id"));
      int page = params.containsKey("page") ? Integer.parseInt(params.get("page")) : 1;
      return videos(params.get("author_id"), page);
    });
  }

  private JsonObject profile(String authorId) throws ApiError {
    JsonObject profiles = server.data.getAsJsonObject("author_profiles");
    if (authorId == null || !profiles.has(authorId)) {
      throw new ApiError(1201, "no such author");
    }
    return profiles.getAsJsonObject(authorId);
  }

  /** The users following the author, from the follow call's stored state. */
  private java.util.List<String> followers(String authorId) {
    java.util.List<String> users = new java.util.ArrayList<>();
    JsonObject byUser = server.data.getAsJsonObject("author_follows");
    if (byUser != null) {
      for (Map.Entry<String, JsonElement> entry : byUser.entrySet()) {
        // Each user's value must be an array of author ids; one author listed twice counts that
        // user twice.
        for (JsonElement id : entry.getValue().getAsJsonArray()) {
          if (id.getAsString().equals(authorId)) {
            users.add(entry.getKey());
          }
        }
      }
    }
    return users;
  }

  private JsonObject videos(String authorId, int page) {
    // author_page_size sets the page length; feed_videos keeps its stored order.
    int size = server.data.get("author_page_size").getAsInt();
    JsonArray all = new JsonArray();
    for (JsonElement video : server.data.getAsJsonArray("feed_videos")) {
      JsonObject v = video.getAsJsonObject();
      // Only videos with video_type 1 belong to an author page.
      if (v.get("video_type").getAsInt() == 1 && authorId.equals(v.get("author_id").getAsString())) {
        all.add(v);
      }
    }
    JsonArray list = new JsonArray();
    // The window is [(page-1)*size, page*size): with size 10, page 2 gives items 10 to 19. A page
    // of 0 or less starts negative, so the i >= 0 test stops the loop at once and the list is
    // empty. A page past the end is also empty, while total always counts every matching video.
    for (int i = (page - 1) * size; i >= 0 && i < all.size() && i < page * size; i++) {
      list.add(all.get(i));
    }
    JsonObject videos = new JsonObject();
    videos.add("list", list);
    videos.addProperty("total", all.size());
    return videos;
  }
}
