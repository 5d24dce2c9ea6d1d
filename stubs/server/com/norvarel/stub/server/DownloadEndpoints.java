package com.norvarel.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvarel.stub.server.BackendServer.ApiError;
import com.norvarel.stub.server.BackendServer.Endpoint;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The download manager's list (paged by tab type, an entry moving to the completed tab when the
 * app reports it downloaded), the games' events, and the game packages themselves: the files in
 * stubs/server/data/apk/ under /apk/, with Range requests answered 206.
 */
class DownloadEndpoints {

  static final File APK_DIR = new File("stubs/server/data/apk");

  private final BackendServer server;

  DownloadEndpoints(BackendServer server) {
    this.server = server;
  }

  void register(Map<String, Endpoint> endpoints, HttpServer http) {
    endpoints.put("/download/list", params -> {
      JsonObject section = server.section("download_list").getAsJsonObject();
      int pageSize = section.get("page_size").getAsInt();
      int page = number(params.get("page"), 1);
      String type = params.get("type");
      List<JsonElement> ofType = new ArrayList<>();
      for (JsonElement game : section.getAsJsonArray("games")) {
        if (game.isJsonNull() || game.getAsJsonObject().get("state").getAsString().equals(type)) {
          ofType.add(game);
        }
      }
      JsonArray list = new JsonArray();
      for (int i = (page - 1) * pageSize; i >= 0 && i < ofType.size() && i < page * pageSize; i++) {
        list.add(ofType.get(i));
      }
      JsonObject data = new JsonObject();
      data.add("list", list);
      return data;
    });
    // a downloaded entry is listed under 下载完成 from now on
    endpoints.put("/download/report", params -> {
      JsonObject game = find(params.get("id"));
      if ("1".equals(params.get("complete"))) {
        game.addProperty("state", "2");
        game.addProperty("is_downloading", false);
      }
      return null;
    });
    endpoints.put("/event/send", params -> {
      if (params.get("event") == null || params.get("event").isEmpty()) {
        throw new ApiError(1, "no event");
      }
      Map<String, String> event = new LinkedHashMap<>();
      for (String key : new String[] {"task_sign", "from", "event", "flag", "extra"}) {
        if (params.containsKey(key)) {
          event.put(key, params.get(key));
        }
      }
      server.gameEvents.add(event);
      return null;
    });
    http.createContext("/apk/", this::serveFile);
  }

  private JsonObject find(String id) throws ApiError {
    for (JsonElement game : server.section("download_list").getAsJsonObject().getAsJsonArray("games")) {
      if (game.getAsJsonObject().get("id").getAsString().equals(id)) {
        return game.getAsJsonObject();
      }
    }
    throw new ApiError(404, "no such game");
  }

  private void serveFile(HttpExchange exchange) throws IOException {
    String name = exchange.getRequestURI().getPath().substring("/apk/".length());
    File file = new File(APK_DIR, name);
    if (name.contains("/") || !file.isFile()) {
      exchange.sendResponseHeaders(404, -1);
      exchange.close();
      return;
    }
    long length = file.length();
    long start = 0;
    String range = exchange.getRequestHeaders().getFirst("Range");
    if (range != null && range.matches("bytes=\\d+-")) {
      start = Long.parseLong(range.substring(6, range.length() - 1));
    }
    if (start >= length) {
      exchange.getResponseHeaders().add("Content-Range", "bytes */" + length);
      exchange.sendResponseHeaders(416, -1);
      exchange.close();
      return;
    }
    exchange.getResponseHeaders().add("Content-Type", "application/vnd.android.package-archive");
    if (start > 0) {
      exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
    }
    exchange.sendResponseHeaders(start > 0 ? 206 : 200, length - start);
    try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
      in.seek(start);
      byte[] buffer = new byte[8192];
      int n;
      while ((n = in.read(buffer)) > 0) {
        out.write(buffer, 0, n);
      }
    }
  }

  private static int number(String text, int def) {
    try {
      return Integer.parseInt(text);
    } catch (NumberFormatException e) {
      return def;
    }
  }
}
