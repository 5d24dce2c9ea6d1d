// Stand-in for the Cocos runtime SDK's CocosGameRuntime (closed engine SDK) and its listeners. It
// keeps the dynamic core under <root>/core/<version> and installed games under
// <root>/games/<appId>; it checks, downloads (HTTP, with progress and up to two retries) and
// installs (unzips, checking the md5 hash when one is given) both; runGame makes the GameHandle
// and runs the game with the installed core and package. The CDN host of downloaded urls may be
// pointed elsewhere by the manifest meta-data COCOS_CDN_HOST.
package com.cocos.game;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CocosGameRuntime {

  public interface GameExitListener {
    void onSuccess();

    void onFailure(Throwable error);
  }

  public interface GameQueryExitListener {
    void onQueryExit(String appId, String extra);
  }

  public interface GameRunListener {
    void onGameHandleCreated(CocosGameHandle handle);

    void onSuccess();

    void onFailure(Throwable error);
  }

  public interface PackageCheckVersionListener {
    void onCheckVersionStart(Bundle options);

    void onSuccess();

    void onFailure(Throwable error);
  }

  public interface PackageDownloadListener {
    void onDownloadStart();

    void onDownloadProgress(long downloaded, long total);

    void onDownloadRetry(int retryCount);

    void onSuccess(String path);

    void onFailure(Throwable error);
  }

  public interface PackageInstallListener {
    void onInstallStart();

    void onSuccess();

    void onFailure(Throwable error);
  }

  public interface RuntimeInitializeListener {
    void onSuccess(CocosGameRuntime runtime);

    void onFailure(Throwable error);
  }

  private static final int MAX_RETRY = 2;
  private static final String CDN = "https://game-cdn.example";
  private static final ExecutorService IO = Executors.newCachedThreadPool();

  private final Handler main = new Handler(Looper.getMainLooper());
  private final Context context;
  private final String userId;
  private final File root;
  private final File cache;
  private GameHandle handle;
  private GameQueryExitListener queryExitListener;
  private final GameCoreHandle.QueryExitListener queryExit = (appId, extra) -> {
    if (queryExitListener != null) {
      queryExitListener.onQueryExit(appId, extra);
    }
  };

  CocosGameRuntime(Context context, String userId, File root, File cache) {
    this.context = context;
    this.userId = userId;
    this.root = root;
    this.cache = cache;
  }

  /** This runtime downloads its core. */
  public boolean isCoreDynamic() {
    return true;
  }

  private File coreDir(String version) {
    return new File(root, "core" + File.separator + version);
  }

  private File gameDir(String appId) {
    return new File(root, "games" + File.separator + appId);
  }

  public void checkCoreVersion(Bundle options, PackageCheckVersionListener listener) {
    listener.onCheckVersionStart(options);
    String version = options.getString("rt_core_package_version");
    main.post(() -> {
      try {
        JSONObject detail = readJson(new File(coreDir(version), "detail.json"));
        if (!detail.optString("version").equals(version)) {
          throw new IllegalStateException("core version " + detail.optString("version") + " != " + version);
        }
        listener.onSuccess();
      } catch (Exception e) {
        listener.onFailure(e);
      }
    });
  }

  /** The detail.json at the url, then the package it names, into one directory. */
  public void downloadCorePackage(Bundle options, PackageDownloadListener listener) {
    String version = options.getString("rt_core_package_version");
    File dir = new File(cache, "core-" + version);
    listener.onDownloadStart();
    downloadWithRetry(listener, dir, () -> {
      File detailFile = new File(dir, "detail.json");
      fetch(options.getString("rt_core_package_url"), detailFile, null);
      JSONObject detail = readJson(detailFile);
      fetch(detail.getString("url"), new File(dir, "core.zip"), listener);
    });
  }

  private interface Download {
    void run() throws Exception;
  }

  /** Runs the download off the main thread, retrying up to MAX_RETRY times; the result is {@code done}. */
  private void downloadWithRetry(PackageDownloadListener listener, File done, Download download) {
    IO.execute(() -> {
      int retry = 0;
      while (true) {
        try {
          download.run();
          main.post(() -> listener.onSuccess(done.getAbsolutePath()));
          return;
        } catch (Exception e) {
          if (retry >= MAX_RETRY) {
            main.post(() -> listener.onFailure(e));
            return;
          }
          final int count = ++retry;
          main.post(() -> listener.onDownloadRetry(count));
        }
      }
    });
  }

  /** From the detail.json (and the core.zip beside it) at rt_core_package_path. */
  public void installCorePackage(Bundle options, PackageInstallListener listener) {
    listener.onInstallStart();
    String detailPath = options.getString("rt_core_package_path");
    String version = options.getString("rt_core_package_version");
    String hash = options.getString("rt_core_package_hash");
    IO.execute(() -> {
      try {
        if (detailPath == null) {
          throw new FileNotFoundException("no built-in core " + version);
        }
        File detailFile = new File(detailPath);
        File zip = new File(detailFile.getParentFile(), "core.zip");
        checkHash(zip, hash);
        File target = coreDir(version);
        unzip(zip, target);
        JSONObject detail = readJson(detailFile);
        detail.put("version", version);
        Files.write(new File(target, "detail.json").toPath(), detail.toString().getBytes(StandardCharsets.UTF_8));
        main.post(listener::onSuccess);
      } catch (Exception e) {
        main.post(() -> listener.onFailure(e));
      }
    });
  }

  public void checkGameVersion(Bundle options, PackageCheckVersionListener listener) {
    listener.onCheckVersionStart(options);
    String appId = options.getString("rt_game_package_app_id");
    String version = options.getString("rt_game_package_version");
    main.post(() -> {
      File marker = new File(gameDir(appId), ".version");
      try {
        String installed = new String(Files.readAllBytes(marker.toPath()), StandardCharsets.UTF_8);
        if (!installed.equals(version)) {
          throw new IllegalStateException("game " + appId + " is " + installed + ", not " + version);
        }
        listener.onSuccess();
      } catch (IOException e) {
        listener.onFailure(new FileNotFoundException("game " + appId + " not installed"));
      } catch (Exception e) {
        listener.onFailure(e);
      }
    });
  }

  /** To <cache>/<appId>.<version>.cpk */
  public void downloadGamePackage(Bundle options, PackageDownloadListener listener) {
    String appId = options.getString("rt_game_package_app_id");
    String version = options.getString("rt_game_package_version");
    File file = new File(cache, appId + "." + version + ".cpk");
    listener.onDownloadStart();
    downloadWithRetry(listener, file, () -> fetch(options.getString("rt_game_package_url"), file, listener));
  }

  /** From the .cpk at rt_game_package_path */
  public void installGamePackage(Bundle options, PackageInstallListener listener) {
    listener.onInstallStart();
    String appId = options.getString("rt_game_package_app_id");
    String version = options.getString("rt_game_package_version");
    String hash = options.getString("rt_game_package_hash");
    File cpk = new File(String.valueOf(options.getString("rt_game_package_path")));
    IO.execute(() -> {
      try {
        checkHash(cpk, hash);
        File target = gameDir(appId);
        unzip(cpk, target);
        Files.write(new File(target, ".version").toPath(), version.getBytes(StandardCharsets.UTF_8));
        main.post(listener::onSuccess);
      } catch (Exception e) {
        main.post(() -> listener.onFailure(e));
      }
    });
  }

  /** With the installed core of rt_run_opt_core_version and the installed game. */
  public void runGame(Activity activity, String appId, Bundle options, GameRunListener listener) {
    File core = coreDir(String.valueOf(options.getString("rt_run_opt_core_version")));
    File game = gameDir(appId);
    if (!new File(core, "detail.json").isFile()) {
      listener.onFailure(new FileNotFoundException("core not installed: " + core));
      return;
    }
    if (!new File(game, ".version").isFile()) {
      listener.onFailure(new FileNotFoundException("game not installed: " + appId));
      return;
    }
    Bundle run = new Bundle(options);
    run.putString("_rt_core_so_dir_path", new File(core, "lib").getAbsolutePath());
    run.putString("_rt_file_core_package_path", core.getAbsolutePath());
    run.putString("_rt_file_app_package_path", game.getAbsolutePath());
    run.putString("_rt_file_app_detail_path", new File(game, "game.json").getAbsolutePath());
    run.putString("_rt_file_user_data_path", new File(root, "users" + File.separator + userId + File.separator + appId).getAbsolutePath());
    run.putString("_rt_file_user_temp_path", new File(cache, "tmp" + File.separator + appId).getAbsolutePath());
    run.putString("_rt_local_storage_path", new File(root, "localstorage" + File.separator + appId + ".db").getAbsolutePath());
    run.putString("_rt_game_loading_start_time", String.valueOf(System.currentTimeMillis()));
    run.putString("rt_user_id", userId);
    try {
      run.putInt("rt_run_opt_screen_mode", readJson(new File(game, "game.json")).optInt("screen_mode", 0));
    } catch (Exception e) {
      listener.onFailure(e);
      return;
    }
    final GameHandle gameHandle = new GameHandle();
    handle = gameHandle;
    gameHandle.setOnGameQueryExitListener(queryExit);
    gameHandle.runGame(activity, appId, run, new GameCoreHandle.RunCallback() {
      @Override
      public void onFailure(Throwable error) {
        listener.onFailure(error);
      }

      @Override
      public void onGameStarted() {
        listener.onSuccess();
      }

      @Override
      public void onGameViewCreated(View view) {
        listener.onGameHandleCreated(gameHandle);
      }
    });
  }

  public void setGameQueryExitListener(GameQueryExitListener listener) {
    queryExitListener = listener;
  }

  public void exitGame(String appId, GameExitListener listener) {
    if (handle == null) {
      listener.onFailure(new IllegalStateException("no game running"));
      return;
    }
    handle.exitGame(appId, new GameCoreHandle.ExitCallback() {
      @Override
      public void onExited() {
        handle = null;
        listener.onSuccess();
      }

      @Override
      public void onFailure(Throwable error) {
        listener.onFailure(error);
      }
    });
  }

  private String resolve(String url) {
    try {
      ApplicationInfo info = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      String host = info.metaData == null ? null : info.metaData.getString("COCOS_CDN_HOST");
      if (host != null && url.startsWith(CDN)) {
        return host + url.substring(CDN.length());
      }
    } catch (PackageManager.NameNotFoundException e) {
      // own package: always there
    }
    return url;
  }

  private void fetch(String url, File file, PackageDownloadListener progress) throws IOException {
    File parent = file.getParentFile();
    if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
      throw new IOException("cannot create " + parent);
    }
    HttpURLConnection connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
    connection.setConnectTimeout(15000);
    connection.setReadTimeout(30000);
    int code = connection.getResponseCode();
    if (code >= 400) {
      throw new IOException("HTTP " + code + " for " + url);
    }
    long total = connection.getContentLengthLong();
    long done = 0;
    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
      byte[] buffer = new byte[8192];
      int n;
      while ((n = in.read(buffer)) > 0) {
        out.write(buffer, 0, n);
        done += n;
        if (progress != null) {
          final long bytes = done;
          main.post(() -> progress.onDownloadProgress(bytes, total));
        }
      }
    }
  }

  private static JSONObject readJson(File file) throws Exception {
    return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
  }

  private static void checkHash(File file, String hash) throws Exception {
    if (hash == null || hash.isEmpty()) {
      return;
    }
    MessageDigest md5 = MessageDigest.getInstance("MD5");
    try (InputStream in = new FileInputStream(file)) {
      byte[] buffer = new byte[8192];
      int n;
      while ((n = in.read(buffer)) > 0) {
        md5.update(buffer, 0, n);
      }
    }
    StringBuilder hex = new StringBuilder();
    for (byte b : md5.digest()) {
      hex.append(String.format("%02x", b));
    }
    if (!hex.toString().equalsIgnoreCase(hash)) {
      throw new IllegalStateException("hash mismatch for " + file.getName());
    }
  }

  private static void unzip(File zip, File target) throws IOException {
    if (!target.isDirectory() && !target.mkdirs()) {
      throw new IOException("cannot create " + target);
    }
    String base = target.getCanonicalPath() + File.separator;
    try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
      ZipEntry entry;
      int count = 0;
      while ((entry = in.getNextEntry()) != null) {
        File out = new File(target, entry.getName());
        if (!out.getCanonicalPath().startsWith(base)) {
          throw new IOException("bad entry " + entry.getName());
        }
        if (entry.isDirectory()) {
          out.mkdirs();
          continue;
        }
        out.getParentFile().mkdirs();
        Files.copy(in, out.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        count++;
      }
      if (count == 0) {
        throw new IOException("not a package: " + zip.getName());
      }
    }
  }
}
