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
 * The short-video feed (pages of feed_videos), likes, follows and the follow page. Likes and follows are kept per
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
    endpoints.put("/attention/list", this::attentionPage);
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

  /**
   * The follow page: while the user follows nobody, the recommended authors and their videos;
   * otherwise the followed authors' videos. On page 1, first_cursor (a video id) asks for the videos
   * before it. A page without videos comes without its video section.
   */
  private JsonObject attentionPage(Map<String, String> params) throws ApiError {
    Map<String, Object> user = server.requireUser(params);
    int page = params.containsKey("page") ? Integer.parseInt(params.get("page")) : 1;
    int size = server.data.get("attention_page_size").getAsInt();
    JsonArray followed = userSet("author_follows", user);
    JsonArray authors = new JsonArray();
    if (followed.size() == 0) {
      for (JsonElement author : server.data.getAsJsonArray("attention_authors")) {
        JsonObject copy = author.getAsJsonObject().deepCopy();
        copy.addProperty("author_id", copy.get("id").getAsString());
        copy.addProperty("has_focus", false);
        authors.add(copy);
      }
    }
    JsonArray videos = new JsonArray();
    for (JsonElement video : server.data.getAsJsonArray("feed_videos")) {
      JsonObject v = video.getAsJsonObject();
      JsonElement author = v.get("author_id");
      boolean shown = followed.size() == 0 ? isRecommended(author) : contains(followed, author);
      if (v.get("video_type").getAsInt() == 1 && shown) {
        JsonObject copy = v.deepCopy();
        copy.addProperty("has_vote", contains(userSet("feed_likes", user), v.get("id")));
        copy.addProperty("has_focus", contains(followed, author));
        videos.add(copy);
      }
    }
    JsonArray items = new JsonArray();
    String first = params.get("first_cursor");
    int newer = -1;
    // on page 1 a first cursor asks for what came before it; later pages go by page
    for (int i = 0; page == 1 && first != null && !"0".equals(first) && i < videos.size(); i++) {
      if (videos.get(i).getAsJsonObject().get("id").getAsString().equals(first)) {
        newer = i;
      }
    }
    int from = newer >= 0 ? Math.max(0, newer - size) : (page - 1) * size;
    int to = newer >= 0 ? newer : page * size;
    for (int i = Math.max(0, from); i < videos.size() && i < to; i++) {
      items.add(videos.get(i));
    }
    JsonObject video = new JsonObject();
    video.add("items", items);
    video.addProperty("page", newer >= 0 ? page : page + 1);
    JsonObject answer = new JsonObject();
    answer.add("author", authors);
    if (items.size() > 0) {
      answer.add("video", video);
    }
    return answer;
  }

  private boolean isRecommended(JsonElement authorId) {
    for (JsonElement author : server.data.getAsJsonArray("attention_authors")) {
      if (author.getAsJsonObject().get("id").equals(authorId)) {
        return true;
      }
    }
    return false;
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

  /** The ids of the authors the user follows. */
  public static List<String> followedAuthors(BackendServer server, String userId) {
    synchronized (server) {
      List<String> ids = new ArrayList<>();
      JsonObject byUser = server.data.getAsJsonObject("author_follows");
      if (byUser != null && byUser.has(userId)) {
        for (JsonElement id : byUser.getAsJsonArray(userId)) {
          ids.add(id.getAsString());
        }
      }
      return ids;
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
