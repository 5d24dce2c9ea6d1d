/*
 * Serves the mini-game runtime. Its JSON endpoints go into the shared endpoint map and run under
 * the server's lock. Its file paths get their own HttpServer contexts and run on the executor
 * threads, locking this object for the shared maps. /x/user/token needs a sign-in token and issues
 * a g_token. /x/cocos/game needs that g_token and answers game info whose URLs point back to this
 * server. The hash in that info is the MD5 of the same zip served at the .cpk URL. Counters,
 * tracked events and uploads are kept for the getters until reset, which BackendServer.reset
 * calls.
 */
package com.norvarel.stub.server;

import com.google.gson.JsonObject;
import com.norvarel.stub.server.BackendServer.ApiError;
import com.norvarel.stub.server.BackendServer.Endpoint;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The mini-game runtime's server side: game tokens, Cocos game info, the tracker, and the files
 * the runtime downloads (bridge JS, dynamic core detail.json and package, game .cpk packages,
 * game files with Range resume) plus the multipart upload. Packages are zipped from
 * stubs/server/data/cocos/ (the core's native library from target/cocos-native/).
 */
public class CocosEndpoints {

  /**
   * Links in the answers use loopback and PORT, the same address the server binds.
   */
  static final String HOST = "http://127.0.0.1:" + BackendServer.PORT;
  /**
   * Relative paths are resolved against the process's working directory.
   */
  private static final File DIR = new File("stubs/server/data/cocos");
  private static final File NATIVE = new File("target/cocos-native/libcocos2djs.so");

  private final BackendServer server;
  /**
   * Each call adds a new g_token for the signed-in account. Older g_tokens stay valid until reset.
   */
  private final Map<String, Map<String, Object>> usersByGToken = new LinkedHashMap<>();
  private final List<String> trackedEvents = new ArrayList<>();
  private final Map<String, byte[]> uploads = new LinkedHashMap<>();
  /**
   * Keyed by request path. Every request to the two file contexts is counted, including uploads
   * and those that end in 404.
   */
  private final Map<String, Integer> downloads = new LinkedHashMap<>();
  /**
   * Keyed by the app_id parameter as a string, so a missing app_id is counted under "null".
   */
  private final Map<String, Integer> gameInfoRequests = new LinkedHashMap<>();

  CocosEndpoints(BackendServer server) {
    this.server = server;
  }

  void register(Map<String, Endpoint> endpoints, HttpServer http) {
    endpoints.put("/x/user/token", params -> {
      Map<String, Object> user = server.requireUser(params);
      String gToken = "g-" + UUID.randomUUID();
      usersByGToken.put(gToken, user);
      Map<String, Object> token = new LinkedHashMap<>();
      token.put("g_token", gToken);
      token.put("mid", user.get("member_id"));
      return token;
    });
    endpoints.put("/x/cocos/game", params -> {
      // Counted before the g_token check, so rejected calls are counted too.
      gameInfoRequests.merge(String.valueOf(params.get("app_id")), 1, Integer::sum);
      if (!usersByGToken.containsKey(params.get("g_token"))) {
        throw new ApiError(401, "bad g_token");
      }
      // An app_id not listed in cocos_games gives null here and so a 404 error code.
      JsonObject game = server.section("cocos_games").getAsJsonObject().getAsJsonObject(params.get("app_id"));
      if (game == null) {
        throw new ApiError(404, "no such game");
      }
      if (game.size() == 0) {
        return null; // listed, but with no details yet: a success that carries no data
      }
      return gameInfo(params.get("app_id"), game);
    });
    endpoints.put("/x/track", params -> {
      trackedEvents.add(params.get("events"));
      return null;
    });
    // These contexts are longer prefixes than "/", so HttpServer sends paths under them to
    // serveFile, not to BackendServer.serve. This includes /cocos/upload.
    http.createContext("/cocos/", this::serveFile);
    http.createContext("/cocos-dynamic-core/", this::serveFile);
  }

  void reset() {
    usersByGToken.clear();
    trackedEvents.clear();
    uploads.clear();
    downloads.clear();
    gameInfoRequests.clear();
  }

  private Map<String, Object> gameInfo(String appId, JsonObject game) throws ApiError {
    Map<String, Object> app = new LinkedHashMap<>();
    app.put("app_id", appId);
    // The URL points at serveFile's .cpk branch for the same app id.
    app.put("url", HOST + "/cocos/games/" + appId + ".cpk");
    app.put("version", game.get("version").getAsString());
    // The game's directory is zipped now, so a listed game with no package directory makes the
    // info call fail with 404. zip() gives the same bytes for the same files, so this hash matches
    // the later download.
    app.put("hash", md5(gamePackage(appId)));
    Map<String, Object> core = new LinkedHashMap<>();
    core.put("version", game.get("core_version").getAsString());
    core.put("desc", game.get("core_desc").getAsString());
    core.put("sign", "");
    core.put("key", game.get("core_key").getAsString());
    Map<String, Object> jump = new LinkedHashMap<>();
    jump.put("url", game.get("jump_url").getAsString());
    Map<String, Object> info = new LinkedHashMap<>();
    info.put("game_app_info", app);
    info.put("cocos_core_info", core);
    info.put("jump_game_info", jump);
    info.put("game_sdk_url", HOST + "/cocos/bridge.js");
    info.put("game_sdk_version", game.get("sdk_version").getAsString());
    return info;
  }

  public synchronized List<String> getTrackedEvents() {
    return new ArrayList<>(trackedEvents);
  }

  /**
   * Returns the stored array itself, or null when no file part had that field name.
   */
  public synchronized byte[] getUpload(String field) {
    return uploads.get(field);
  }

  /** How many times the game info of a game was asked for. */
  public synchronized int getGameInfoRequests(String appId) {
    return gameInfoRequests.getOrDefault(appId, 0);
  }

  /** How many times a file path was fetched. */
  public synchronized int getDownloads(String path) {
    return downloads.getOrDefault(path, 0);
  }

  private void serveFile(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    // Only the counter update takes the lock; the file reading and sending happen outside it.
    synchronized (this) {
      downloads.merge(path, 1, Integer::sum);
    }
    try {
      // Only a POST reaches upload. A GET to /cocos/upload matches no branch and gets 404.
      if ("POST".equals(exchange.getRequestMethod()) && path.equals("/cocos/upload")) {
        upload(exchange);
        return;
      }
      byte[] body;
      String type = "application/octet-stream";
      if (path.equals("/cocos/bridge.js")) {
        body = Files.readAllBytes(new File(DIR, "bridge.js").toPath());
        type = "application/javascript";
      } else if (path.startsWith("/cocos/games/") && path.endsWith(".cpk")) {
        // The app id is the text between the prefix and ".cpk": "/cocos/games/42.cpk" gives "42".
        body = gamePackage(path.substring("/cocos/games/".length(), path.length() - ".cpk".length()));
      } else if (path.startsWith("/cocos-dynamic-core/release-") && path.endsWith("/detail.json")) {
        // The version is the text between "release-" and the last slash:
        // ".../release-3.1/detail.json" gives "3.1". The detail points to core.zip in the same
        // folder, and core.zip is served by corePackage whatever the version.
        String version = path.substring("/cocos-dynamic-core/release-".length(), path.lastIndexOf('/'));
        JsonObject detail = new JsonObject();
        detail.addProperty("url", HOST + "/cocos-dynamic-core/release-" + version + "/core.zip");
        detail.addProperty("version", version);
        detail.addProperty("desc", "release");
        body = detail.toString().getBytes(StandardCharsets.UTF_8);
        type = "application/json";
      } else if (path.startsWith("/cocos-dynamic-core/release-") && path.endsWith("/core.zip")) {
        body = corePackage();
      } else if (path.startsWith("/cocos/files/")) {
        // getName keeps only the last path segment, so "/cocos/files/a/b.txt" serves files/b.txt,
        // and no subfolder is reached.
        File file = new File(DIR, "files/" + new File(path).getName());
        if (!file.isFile()) {
          throw new ApiError(404, "no such file");
        }
        body = Files.readAllBytes(file.toPath());
        // Only this branch advertises ranges, so resuming is offered only for game files.
        exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
        String range = exchange.getRequestHeaders().getFirst("Range");
        // Only open-ended "bytes=N-" ranges are honoured; any other Range gets the whole file with
        // 200. For a 1000-byte file, "bytes=400-" gives 206, "bytes 400-999/1000" and 600 bytes.
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
          int from = Integer.parseInt(range.substring(6, range.length() - 1));
          exchange.getResponseHeaders().add("Content-Range",
              "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
          send(exchange, 206, type, Arrays.copyOfRange(body, from, body.length));
          return;
        }
      } else {
        throw new ApiError(404, "no such file");
      }
      send(exchange, 200, type, body);
    } catch (ApiError e) {
      // The ApiError code becomes the HTTP status, with the message as plain text.
      send(exchange, e.code, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
    }
  }

  /** Multipart form: each file part is kept under its field name. */
  private void upload(HttpExchange exchange) throws IOException {
    String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
    int at = contentType == null ? -1 : contentType.indexOf("boundary=");
    if (at < 0) {
      send(exchange, 400, "text/plain", "not multipart".getBytes(StandardCharsets.UTF_8));
      return;
    }
    // The delimiter is "--" plus the boundary with quotes removed. ISO-8859-1 makes one byte per
    // character, so it matches the raw body bytes.
    byte[] delimiter = ("--" + contentType.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
    byte[] body = read(exchange.getRequestBody());
    List<String> fields = new ArrayList<>();
    int start = indexOf(body, delimiter, 0);
    while (start >= 0) {
      // Skips the delimiter and the CRLF after it to reach the part's headers.
      int headersStart = start + delimiter.length + 2;
      int next = indexOf(body, delimiter, headersStart);
      // The closing delimiter has no delimiter after it, so the loop ends there.
      if (next < 0) {
        break;
      }
      int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
      String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
      int nameAt = headers.indexOf("name=\"");
      // Only file parts, those with filename=, are kept; plain form fields are skipped.
      if (nameAt >= 0 && headers.contains("filename=")) {
        String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
        synchronized (this) {
          // The content runs from after the blank line (+4) to just before the CRLF (-2) that
          // precedes the next delimiter. A later part with the same name replaces an earlier one.
          uploads.put(name, Arrays.copyOfRange(body, headersEnd + 4, next - 2));
        }
        fields.add(name);
      }
      start = next;
    }
    // The count includes repeated field names, so it can exceed the number of stored uploads.
    send(exchange, 200, "application/json",
        ("{\"code\":0,\"fields\":" + fields.size() + "}").getBytes(StandardCharsets.UTF_8));
  }

  /**
   * A plain byte search: the first index at or after from where part matches, or -1 if none fits
   * in the rest.
   */
  private static int indexOf(byte[] data, byte[] part, int from) {
    outer:
    for (int i = from; i <= data.length - part.length; i++) {
      for (int j = 0; j < part.length; j++) {
        if (data[i + j] != part[j]) {
          continue outer;
        }
      }
      return i;
    }
    return -1;
  }

  private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
    exchange.getResponseHeaders().add("Content-Type", type);
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  private static byte[] read(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    int n;
    while ((n = in.read(buffer)) > 0) {
      out.write(buffer, 0, n);
    }
    return out.toByteArray();
  }

  private static byte[] gamePackage(String appId) throws ApiError {
    // getName drops any path, so only direct subfolders of games/ are used.
    File dir = new File(DIR, "games/" + new File(appId).getName());
    if (!dir.isDirectory()) {
      throw new ApiError(404, "no such game package");
    }
    Map<String, File> files = new LinkedHashMap<>();
    // Sorting keeps the entry order the same on every file system, which the stable hash needs.
    for (String name : sorted(dir.list())) {
      files.put(name, new File(dir, name));
    }
    return zip(files);
  }

  private static byte[] corePackage() throws ApiError {
    Map<String, File> files = new LinkedHashMap<>();
    File scripts = new File(DIR, "core/script");
    // A missing script folder lists null, which sorted() turns into no entries.
    for (String name : sorted(scripts.list())) {
      files.put("script/" + name, new File(scripts, name));
    }
    // The native library is added only when the build has produced it; otherwise core.zip holds
    // only scripts.
    if (NATIVE.isFile()) {
      files.put("lib/libcocos2djs.so", NATIVE);
    }
    return zip(files);
  }

  private static String[] sorted(String[] names) {
    String[] copy = names == null ? new String[0] : names.clone();
    Arrays.sort(copy);
    return copy;
  }

  /** The same files always give the same bytes (fixed entry times), so the hash is stable. */
  private static byte[] zip(Map<String, File> files) throws ApiError {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (ZipOutputStream out = new ZipOutputStream(bytes)) {
        for (Map.Entry<String, File> file : files.entrySet()) {
          ZipEntry entry = new ZipEntry(file.getKey());
          entry.setTime(0);
          out.putNextEntry(entry);
          out.write(Files.readAllBytes(file.getValue().toPath()));
          out.closeEntry();
        }
      }
      return bytes.toByteArray();
    } catch (IOException e) {
      // Read errors become ApiError 500. serveFile sends that as HTTP status 500; the game info
      // call answers it as JSON code 500.
      throw new ApiError(500, e.toString());
    }
  }

  private static String md5(byte[] data) {
    try {
      StringBuilder hex = new StringBuilder();
      for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
        // Two lowercase hex digits per byte give a 32-character MD5 string.
        hex.append(String.format("%02x", b));
      }
      return hex.toString();
    } catch (Exception e) {
      // Every Java platform must provide MD5, so this is not expected to run.
      throw new IllegalStateException(e);
    }
  }
}
