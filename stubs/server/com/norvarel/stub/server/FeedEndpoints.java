package com.norvarel.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.norvarel.stub.server.BackendServer.ApiError;
import com.norvarel.stub.server.BackendServer.Endpoint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The short-video feed (pages of feed_videos), likes and follows. Likes and follows are kept per
 * user in the data (so a reset forgets them) and show in the feed's has_vote / has_focus.
 */
public class FeedEndpoints {

  private final BackendServer server;

  FeedEndpoints(BackendServer server) {
    this.server = server;
  }

  void register(Map<String, Endpoint> endpoints) {
    endpoints.put("/video/list", params -> {
      if (server.data.has("feed_error")) {
        throw new ApiError(server.data.get("feed_error").getAsInt(), "feed unavailable");
      }
      int page = params.containsKey("page") ? Integer.parseInt(params.get("page")) : 1;
      int size = server.data.get("feed_page_size").getAsInt();
      Map<String, Object> user = server.usersByToken.get(params.get("token"));
      JsonArray videos = server.data.getAsJsonArray("feed_videos");
      JsonArray items = new JsonArray();
      for (int i = (page - 1) * size; i >= 0 && i < videos.size() && i < page * size; i++) {
        JsonObject video = videos.get(i).getAsJsonObject().deepCopy();
        video.addProperty("has_vote", user != null && contains(userSet("feed_likes", user), video.get("id")));
        video.addProperty("has_focus", user != null && video.has("author_id")
            && contains(userSet("author_follows", user), video.get("author_id")));
        items.add(video);
      }
      JsonObject answer = new JsonObject();
      answer.add("items", items);
      return answer;
    });
    endpoints.put("/video/like", params -> {
      Map<String, Object> user = server.requireUser(params);
      JsonObject video = findVideo(params.get("video_id"));
      boolean like = "1".equals(params.get("like"));
      JsonArray liked = userSet("feed_likes", user);
      JsonPrimitive id = new JsonPrimitive(params.get("video_id"));
      if (like != liked.contains(id)) {
        if (like) {
          liked.add(id);
        } else {
          liked.remove(id);
        }
        video.addProperty("vote_up_count", video.get("vote_up_count").getAsInt() + (like ? 1 : -1));
      }
      Map<String, Object> answer = new LinkedHashMap<>();
      answer.put("id", params.get("video_id"));
      answer.put("has_vote", like);
      answer.put("vote_up_count", video.get("vote_up_count").getAsInt());
      return answer;
    });
    endpoints.put("/author/follow", params -> {
      Map<String, Object> user = server.requireUser(params);
      String authorId = params.get("author_id");
      if (authorId == null || authorId.isEmpty()) {
        throw new ApiError(1101, "no author");
      }
      boolean follow = "1".equals(params.get("follow"));
      JsonArray followed = userSet("author_follows", user);
      JsonPrimitive id = new JsonPrimitive(authorId);
      if (follow && !followed.contains(id)) {
        followed.add(id);
      } else if (!follow) {
        followed.remove(id);
      }
      Map<String, Object> answer = new LinkedHashMap<>();
      answer.put("author_id", authorId);
      answer.put("has_focus", follow);
      return answer;
    });
  }

  private JsonObject findVideo(String id) throws ApiError {
    for (JsonElement video : server.data.getAsJsonArray("feed_videos")) {
      if (video.getAsJsonObject().get("id").getAsString().equals(id)) {
        return video.getAsJsonObject();
      }
    }
    throw new ApiError(1102, "no such video");
  }

  private JsonArray userSet(String section, Map<String, Object> user) {
    if (!server.data.has(section)) {
      server.data.add(section, new JsonObject());
    }
    JsonObject byUser = server.data.getAsJsonObject(section);
    String userId = String.valueOf(user.get("user_id"));
    if (!byUser.has(userId)) {
      byUser.add(userId, new JsonArray());
    }
    return byUser.getAsJsonArray(userId);
  }

  private static boolean contains(JsonArray set, JsonElement id) {
    return id != null && set.contains(id);
  }

  /** From now on the feed answers this error code. */
  public static void failFeed(BackendServer server, int code) {
    synchronized (server) {
      server.data.addProperty("feed_error", code);
    }
  }

  /** From now on the feed has no videos. */
  public static void emptyFeed(BackendServer server) {
    synchronized (server) {
      server.data.add("feed_videos", new JsonArray());
    }
  }

  /** The ids of the videos the user likes. */
  public static List<String> likedVideos(BackendServer server, String userId) {
    synchronized (server) {
      List<String> ids = new ArrayList<>();
      JsonObject byUser = server.data.getAsJsonObject("feed_likes");
      if (byUser != null && byUser.has(userId)) {
        for (JsonElement id : byUser.getAsJsonArray(userId)) {
          ids.add(id.getAsString());
        }
      }
      return ids;
    }
  }
}
