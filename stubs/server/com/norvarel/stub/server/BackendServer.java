package com.norvarel.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend: a small HTTP server on loopback (the manifest's API_HOST) that
 * answers the app's API calls from the data files in stubs/server/data/ and the request's parameters, keeping
 * what the app changes (accounts, reports) in memory.
 */
public class BackendServer {

  public static final int PORT = 18080;

  interface Endpoint {
    Object handle(Map<String, String> params) throws ApiError;
  }

  static class ApiError extends Exception {
    final int code;

    ApiError(int code, String message) {
      super(message);
      this.code = code;
    }
  }

  private static BackendServer instance;

  private final HttpServer server;
  private final Map<String, Endpoint> endpoints = new HashMap<>();
  private final Gson gson = new Gson();
  JsonObject data;

  // accounts by device id, then by token
  final Map<String, Map<String, Object>> usersByDevice = new LinkedHashMap<>();
  final Map<String, Map<String, Object>> usersByToken = new LinkedHashMap<>();
  final List<Map<String, String>> launchReports = new ArrayList<>();
  final List<Map<String, Object>> statsReports = new ArrayList<>();
  int gameStartErrorCode;
  int quickLoginErrorCode;
  CocosEndpoints cocos;
  MainEndpoints main;
  // the games' download and install events
  final List<Map<String, String>> gameEvents = new ArrayList<>();
  HomeEndpoints home;
  int searchErrorCode;
  boolean hotHeld;

  /**
   * The running server, started once per process.
   */
  public static synchronized BackendServer start() throws IOException {
    if (instance == null) {
      instance = new BackendServer();
    }
    instance.reset();
    return instance;
  }

  private BackendServer() throws IOException {
    server = bind();
    server.setExecutor(Executors.newFixedThreadPool(4, r -> {
      Thread thread = new Thread(r, "backend-server");
      thread.setDaemon(true);
      return thread;
    }));
    server.createContext("/", this::serve);
    new AccountEndpoints(this).register(endpoints);
    // main screen
    main = new MainEndpoints(this);
    main.register(endpoints);

    // short-video feed
    new FeedEndpoints(this).register(endpoints);

    // downloads
    new DownloadEndpoints(this).register(endpoints, server);

    // follow feed

    // author pages
    new AuthorEndpoints(this).register(endpoints);

    // search
    new SearchEndpoints(this).register(endpoints);

    // home feed views
    home = new HomeEndpoints(this);
    home.register(endpoints);

    // personal tab
    new PersonalEndpoints(this).register(endpoints);

    // web pages
    new WebEndpoints(this).register(endpoints);

    // mini-game runtime
    cocos = new CocosEndpoints(this);
    cocos.register(endpoints, server);

    // push
    new PushEndpoints(this).register(endpoints);
    server.start();
  }

  /**
   * The port is this machine's one API_HOST port: another test process holding it is waited for.
   */
  private static HttpServer bind() throws IOException {
    long end = System.currentTimeMillis() + 10 * 60 * 1000;
    while (true) {
      try {
        return HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
      } catch (java.net.BindException e) {
        if (System.currentTimeMillis() > end) {
          throw e;
        }
        try {
          Thread.sleep(200);
        } catch (InterruptedException interrupted) {
          throw e;
        }
      }
    }
  }

  /**
   * Back to the data files, with no accounts and no reports.
   */
  public synchronized void reset() throws IOException {
    data = new JsonObject();
    File[] files = new File("stubs/server/data").listFiles((dir, name) -> name.endsWith(".json"));
    for (File file : files == null ? new File[0] : files) {
      JsonObject part = new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
          .getAsJsonObject();
      for (Map.Entry<String, JsonElement> entry : part.entrySet()) {
        data.add(entry.getKey(), entry.getValue());
      }
    }
    usersByDevice.clear();
    usersByToken.clear();
    launchReports.clear();
    statsReports.clear();
    gameEvents.clear();
    gameStartErrorCode = 0;
    quickLoginErrorCode = 0;
    if (cocos != null) {
      cocos.reset();
    }
    if (main != null) {
      main.reset();
    }
    if (home != null) {
      home.reset();
    }
    searchErrorCode = 0;
    hotHeld = false;
    notifyAll();
  }

  /**
   * From now on the game start call answers this error code (0: answers normally).
   */
  public synchronized void failGameStart(int code) {
    gameStartErrorCode = code;
  }

  /**
   * From now on the quick sign-in answers this error code (0: answers normally).
   */
  public synchronized void failQuickLogin(int code) {
    quickLoginErrorCode = code;
  }

  /**
   * From now on the game search answers this error code (0: answers normally).
   */
  public synchronized void failSearch(int code) {
    searchErrorCode = code;
  }

  /**
   * While held, the search hot list waits to answer; other calls answer meanwhile.
   */
  public synchronized void holdHot(boolean held) {
    hotHeld = held;
    notifyAll();
  }

  /**
   * From now on the download list ends with a null entry, which each tab's list passes on.
   */
  public synchronized void addNullDownload() {
    section("download_list").getAsJsonObject().getAsJsonArray("games").add(JsonNull.INSTANCE);
  }

  public synchronized List<Map<String, String>> getLaunchReports() {
    return new ArrayList<>(launchReports);
  }

  /** The mini-game runtime's side: tracked events, uploads, file downloads. */
  public CocosEndpoints cocos() {
    return cocos;
  }

  /**
   * The app's stats reports (GameStatsCache.flush) received so far.
   */
  public synchronized List<Map<String, Object>> getStatsReports() {
    return new ArrayList<>(statsReports);
  }

  public synchronized List<Map<String, String>> getGameEvents() {
    return new ArrayList<>(gameEvents);
  }

  public synchronized String getLabels(String userId) {
    return main.labelsByUser.get(userId);
  }

  public synchronized boolean isRewardClaimed(String userId) {
    return main.rewardClaimed.contains(userId);
  }

  public synchronized Map<String, Object> findUser(String token) {
    return usersByToken.get(token);
  }

  /**
   * What push stored: "push_tokens" (user id -> vendor -> token), "push_reports", "push_states"
   * (message id -> state types).
   */
  public synchronized JsonElement pushData(String name) {
    return data.get(name).deepCopy();
  }

  private void serve(HttpExchange exchange) throws IOException {
    Map<String, String> params = new LinkedHashMap<>();
    parse(exchange.getRequestURI().getRawQuery(), params);
    parse(read(exchange.getRequestBody()), params);
    Endpoint endpoint = endpoints.get(exchange.getRequestURI().getPath());
    Map<String, Object> body = new LinkedHashMap<>();
    int status = 200;
    if (endpoint == null) {
      status = 404;
      body.put("code", 404);
      body.put("msg", "no such api");
    } else {
      try {
        Object result;
        synchronized (this) {
          result = endpoint.handle(params);
        }
        body.put("code", 0);
        body.put("msg", "ok");
        body.put("data", result);
      } catch (ApiError e) {
        body.put("code", e.code);
        body.put("msg", e.getMessage());
      }
    }
    body.put("request_id", params.get("request_id"));
    byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  /**
   * The user the call's token belongs to.
   */
  Map<String, Object> requireUser(Map<String, String> params) throws ApiError {
    Map<String, Object> user = usersByToken.get(params.get("token"));
    if (user == null) {
      throw new ApiError(401, "not signed in");
    }
    return user;
  }

  JsonElement section(String name) {
    return data.get(name);
  }

  private static void parse(String text, Map<String, String> into) throws IOException {
    if (text == null || text.isEmpty()) {
      return;
    }
    for (String pair : text.split("&")) {
      int eq = pair.indexOf('=');
      String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
      into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
    }
  }

  private static String read(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    int n;
    while ((n = in.read(buffer)) > 0) {
      out.write(buffer, 0, n);
    }
    return new String(out.toByteArray(), StandardCharsets.UTF_8);
  }
}
