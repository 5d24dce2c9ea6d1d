// Stand-in for the Cocos runtime's native bridge com.cocos.game.JNI (closed engine SDK). No
// script engine runs here: the app env is kept, the installed game package is loaded (its
// game.json and main script must be there), the scripts the host runs are kept in order, and the
// calls a game makes to its host (custom commands, exit request) enter through
// callCustomCommand and queryExit.
package com.cocos.game;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class JNI {

  public static boolean running;
  static boolean networkConnected = true;
  private static ClassLoader classLoader;
  private static String[] appEnv = new String[0];
  private static boolean audioInterrupted;
  private static final List<String> SCRIPTS = new ArrayList<>();
  private static String[] lastGranted;
  private static String[] lastDenied;

  public static void nativeSetClassLoaderFrom(ClassLoader loader) {
    classLoader = loader;
  }

  public static void nativeSetAppEnv(String[] env) {
    appEnv = env;
    SCRIPTS.clear();
  }

  /** The first value given for a key in the app env. */
  public static String getAppEnv(String key) {
    for (int i = 0; i + 1 < appEnv.length; i += 2) {
      if (key.equals(appEnv[i])) {
        return appEnv[i + 1];
      }
    }
    return null;
  }

  /** Loads the installed game package named in the app env: its game.json and main script. */
  public static boolean loadGame() {
    String dir = getAppEnv("_rt_file_app_package_path");
    if (dir == null) {
      return false;
    }
    try {
      File detail = new File(dir, "game.json");
      JSONObject game = new JSONObject(new String(Files.readAllBytes(detail.toPath()), StandardCharsets.UTF_8));
      return new File(dir, game.optString("main", "main.js")).isFile();
    } catch (Exception e) {
      return false;
    }
  }

  /** Ends the game: the engine tells its end-application listener. */
  public static void nativeExit() {
    SCRIPTS.clear();
    Cocos2dxHelper.endApplication();
  }

  public static void startThreadForJavaStackTrace() {
  }

  public static void done() {
    running = false;
  }

  public static void runScript(String script, Object callback) {
    SCRIPTS.add(script);
    GameHandle.notifyRunResult(callback, true, null, new Bundle(), null);
  }

  /** The scripts the host has run in the game, oldest first. */
  public static List<String> getRunScripts() {
    return new ArrayList<>(SCRIPTS);
  }

  public static void onAudioInterrupted() {
    audioInterrupted = true;
  }

  public static void onAudioInterruptedEnd() {
    audioInterrupted = false;
  }

  public static boolean isAudioInterrupted() {
    return audioInterrupted;
  }

  static void permissionResult(String[] granted, String[] denied) {
    lastGranted = granted;
    lastDenied = denied;
  }

  /** The game calls a custom command of its host with string arguments. */
  public static CommandReply callCustomCommand(String... args) {
    CommandReply reply = new CommandReply();
    GameHandle handle = GameHandle.getInstance();
    CocosGameHandle.CustomCommandListener listener =
        handle == null || handle.customCommandListenerRef == null ? null : handle.customCommandListenerRef.get();
    if (listener == null) {
      reply.replyWith("no custom command listener");
      return reply;
    }
    Bundle bundle = new Bundle();
    bundle.putInt("", args.length);
    for (int i = 0; i < args.length; i++) {
      bundle.putString("type" + i, "string");
      bundle.putString(String.valueOf(i), args[i]);
    }
    listener.onCallCustomCommand(reply, bundle);
    return reply;
  }

  /** The game asks its host to exit, with the game's extra text. */
  public static void queryExit(String extra) {
    GameHandle handle = GameHandle.getInstance();
    GameCoreHandle.QueryExitListener listener =
        handle == null || handle.queryExitListenerRef == null ? null : handle.queryExitListenerRef.get();
    if (listener != null) {
      listener.onQueryExit(handle.getAppID(), extra);
    }
  }

  /** What the host answered a custom command: data, an error message, and whether it finished. */
  public static class CommandReply implements CocosGameHandle.CommandSender {
    public final List<String> data = new ArrayList<>();
    public String error;
    public boolean finished;

    @Override
    public void sendCommand() {
      finished = true;
    }

    @Override
    public void sendCommandWithData(String json) {
      data.add(json);
    }

    @Override
    public void replyWith(String message) {
      error = message;
      finished = true;
    }
  }
}
