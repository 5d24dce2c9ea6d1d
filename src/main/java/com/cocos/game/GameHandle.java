/*
 * Runs a game inside a caller's Activity through a Cocos2dx activity subclass. runGame checks the
 * option bundle, loads the native library and finds the core JS scripts, and builds a flat
 * key/value launch array that a renderer callback hands to native code once rendering starts.
 * exitGame stores an exit callback and asks native code to exit on the GL thread; c() then tears
 * down through onDestroy and reports completion, or finishes the host activity and ends the
 * process when no exit is pending. Listener setters keep weak references that
 * notifyLoadingProgress, the permission result handlers and the draw-frame hook read. Lifecycle
 * callbacks switch helper state and drain a pending task queue onto the GL thread, and
 * SkippedFrameDrawListener turns frame timing into skipped-frame warnings.
 */
package com.cocos.game;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;

import com.cocos.common.util.text.StringUtil;
import com.cocos.game.utils.CacheHelper;
import com.cocos.game.utils.ChooseImageHandle;
import com.cocos.game.utils.CustomPhoneStateUtil;
import com.cocos.game.utils.DisplayModeUtil;
import com.cocos.game.utils.MiscHelper;
import com.cocos.game.utils.PendingTaskQueue;
import com.cocos.game.utils.ScreenStateUtil;

import dalvik.system.BaseDexClassLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxAudioFocusManager;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.cocos2dx.lib.Cocos2dxRenderer;

/**
 * runGame registers this object through Cocos2dxHelper.setEndApplicationListener, which takes it
 * as a Cocos2dxHelper.b.
 */
public class GameHandle extends Cocos2dxActivity implements CocosGameHandle, GameCoreHandle, Cocos2dxHelper.b {

    static final String TAG = GameHandle.class.getSimpleName();
    /**
     * js脚本名
     */
    private static final String[] JS_SCRIPT_NAMES = new String[]{
            "_jsb-builtin.js",
            "_jsb-runtime.js"
    };

    /**
     * runGame matches each name by substring against the files of the so directory and fails
     * unless the total number of matches equals this array's length. Two files that both contain
     * "cocos2djs" therefore also fail the check.
     */
    private static final String[] SO_LIB_NAMES = new String[]{
            "cocos2djs"
    };

    /**
     * Process-wide record of loaded libraries, keyed by the exact path or name given to
     * System.load or System.loadLibrary. A later runGame skips entries loaded earlier, but two
     * different paths to the same library are separate keys.
     */
    private static HashMap<String, Boolean> loadedLibraries = new HashMap<>();
    /**
     * Held weakly so the static field does not keep the handle alive. getInstance throws only
     * while no handle has ever been constructed; after that it may return null.
     */
    private static WeakReference<GameHandle> instance = null;

    /**
     * Set by runGame, compared by exitGame to reject requests for another game, and cleared in
     * onDestroy.
     */
    private String appId;
    /**
     * True only when both the debugger option and the debugger-waiting option were set; the
     * app-env callback reads it.
     */
    private boolean debuggerWaiting;
    /**
     * Set when the launch parameters go to native code while waiting for a debugger, and cleared
     * by the game-started callback. While it is true, exitGame refuses.
     */
    private boolean debuggerConnectPending;
    /**
     * getResources and getAssets return these, or their assets, whenever coreDirPath is empty or
     * null.
     */
    private Resources gameResources;
    private CustomPhoneStateUtil phoneStateUtil;
    private NetworkStateReceiver networkStateReceiver;
    /**
     * Non-null from the moment exitGame accepts an exit until c() takes it, so it doubles as the
     * exiting flag.
     */
    private GameCoreHandle.ExitCallback exitCallback;
    /**
     * getActivity throws once this is null or its activity has been collected, and onDestroy sets
     * it to null.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Only localStoragePath is filled here, from the runtime local storage option.
     */
    RuntimeConfig runtimeConfig = new RuntimeConfig();
    GameStateHelper gameStateHelper;
    CacheHelper cacheHelper;
    PermissionManager permissionManager;
    SettingsDialogManager settingsDialogManager;//权限帮助类对象
    MiscHelper miscHelper;

    /**
     * Smallest skipped-frame count that SkippedFrameDrawListener reports. runGame clamps negative
     * values to 0.
     */
    private int skippedFrameWarnLimit = 0;
    /**
     * Parsed from the loading start time option and compared with System.currentTimeMillis in
     * SkippedFrameDrawListener.
     */
    private long loadingStartTime = 0;
    /**
     * Non-null only when a dump directory option is given. Its presence is what starts
     * JNI.startThreadForJavaStackTrace in runGame.
     */
    String crashDumpPath = null;
    /**
     * When set, this directory must exist and hold the native libraries. Below API 23 it is also
     * put first in the class loader's native search path.
     */
    private String coreSoDirPath = null;
    /**
     * When non-empty, resources come from a CoreResources built over this directory, and relative
     * custom search paths resolve against it. When empty, getResources and getAssets use
     * gameResources.
     */
    String coreDirPath;

    /**
     * Paired with pendingBundle. When this is true and a permission result includes
     * WRITE_EXTERNAL_STORAGE, the flag is cleared, then pendingBundle is either replayed through
     * notifyLoadingProgress or the chooseImageHandle is cancelled.
     */
    boolean pendingStoragePermission = false;
    Bundle pendingBundle;

    // GameHandle (native)  'chooseImage' 接口调用进度通知模块
    /**
     * ChooseImage，读取图片信息 进度监听返回接口
     */
    private ChooseImageHandle chooseImageHandle;

    /**
     * 权限监听等
     */
    WeakReference<GameCoreHandle.PermissionListener> permissionListenerRef = new WeakReference<>(null);
    /**
     * Each listener is held weakly, so callers must keep their own strong reference or the
     * listener quietly disappears. Every field starts as an empty reference rather than null, so
     * get() needs no null check.
     */
    WeakReference<GameCoreHandle.QueryExitListener> queryExitListenerRef = new WeakReference<>(null);
    WeakReference<CocosGameHandle.GameUserInfoListener> userInfoListenerRef = new WeakReference<>(null);
    WeakReference<CocosGameHandle.ChooseImageListener> chooseImageListenerRef = new WeakReference<>(null);
    /**
     * notifyLoadingProgress prefers this reference over chooseImageListenerRef. Each
     * setChooseImageListener call fills only one of the two.
     */
    WeakReference<CocosGameHandle.e> chooseImageExtListenerRef = new WeakReference<>(null);
    WeakReference<CocosGameHandle.PreviewImageListener> previewImageListenerRef = new WeakReference<>(null);
    WeakReference<CocosGameHandle.GameQueryPermissionDialogListener> queryPermissionDialogRef = new WeakReference<>(null);
    WeakReference<CocosGameHandle.GameOpenSysPermTipDialogListener> sysPermTipDialogRef = new WeakReference<>(null);
    WeakReference<CocosGameHandle.GameLoadSubpackageListener> loadSubpackageListenerRef = new WeakReference<>(null);
    WeakReference<CocosGameHandle.CustomCommandListener> customCommandListenerRef = new WeakReference<>(null);

    // SkippedFrameWarning
    private WeakReference<CocosGameHandle.GameDrawFrameListener> drawFrameListenerRef = new WeakReference<>(null);
    /**
     * Strong reference to the wrapper; drawFrameListenerRef alone is weak and would let it be
     * collected. onResume resets its timing base.
     */
    private SkippedFrameDrawListener skippedFrameListener = null;

    /**
     * 将 so 目录插入到 ClassLoader 的 nativeLibraryDirectories 首位（Android api 23 以下使用）
     */
    private static void addNativeLibraryDirectory(Context context, String s) {
        // Reads pathList.nativeLibraryDirectories by reflection and builds an array one longer.
        // The new directory goes at index 0 and the old entries move up by one, so [a, b] becomes
        // [s, a, b] and s is searched first.
        try {
            BaseDexClassLoader baseDexClassLoader = (BaseDexClassLoader) context.getClassLoader();
            Field paths = Class.forName("dalvik.system.BaseDexClassLoader").getDeclaredField("pathList");
            paths.setAccessible(true);
            Object pathList = paths.get(baseDexClassLoader);
            Field natives = pathList.getClass().getDeclaredField("nativeLibraryDirectories");
            natives.setAccessible(true);
            File[] newPath = (File[]) natives.get(pathList);
            Object array = Array.newInstance(File.class, newPath.length + 1);
            Array.set(array, 0, new File(s));
            for (int i = 1; i < newPath.length + 1; i++) {
                Array.set(array, i, newPath[i - 1]);
            }
            natives.set(pathList, array);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callers such as onRequestPermissionsResult must handle a null result, because the weak
     * reference can be cleared.
     */
    static GameHandle getInstance() {
        if (instance == null) {
            throw new IllegalStateException("uninitialized GameHandle");
        }
        return instance.get();
    }

    public GameHandle() {
        // Each new GameHandle replaces the static reference, so getInstance() always refers to the
        // latest one.
        instance = new WeakReference<>(this);
    }

    @Override
    public String getVersionInfo() {
        // Locale.US keeps the digits ASCII whatever the device locale is. The string is also sent
        // to native code as rt_core_version.
        StringBuilder versionInfo = new StringBuilder();
        versionInfo.append(String.format(Locale.US, "%d.%d.%d",
                1, 3, 8));
        return versionInfo.toString();
    }

    public String getVersionDesc() {
        return "release";
    }

    /**
     * The inherited GL view serves as the running flag: runGame refuses while it is set, and
     * exitGame reports success at once when it is not.
     */
    private boolean isRunning() {
        return mGLSurfaceView != null;
    }

    private boolean isExiting() {
        return exitCallback != null;
    }

    /**
     * 获取运行游戏的 Activity
     */
    final Activity getActivity() {
        // Throws rather than returning null, so callers skip null checks but must not call it
        // after onDestroy has cleared activityRef.
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null) {
                return activity;
            }
        }
        throw new IllegalStateException("Can't get Activity in GameHandle");
    }

    @Override
    public final void c() {
        // The field is cleared before onDestroy and the saved copy is used afterwards, so onExited
        // runs once and only after teardown. With no exit pending, this path finishes the host
        // activity and terminates the process.
        if (exitCallback != null) {
            GameCoreHandle.ExitCallback oldExitCallback = exitCallback;
            exitCallback = null;
            this.onDestroy();
            oldExitCallback.onExited();
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            Cocos2dxHelper.terminateProcess();
        }
    }

    @Override
    public void runGame(@NonNull Activity activity, @NonNull String gameId, @NonNull Bundle opts, @NonNull GameCoreHandle.RunCallback callback) {
        // The activity's own resources become the game resources.
        this.runGame(activity, activity.getResources(), gameId, opts, callback);
    }

    @Override
    public void runGame(@NonNull Activity activity, Resources resources, @NonNull String gameId, @NonNull Bundle opts, @NonNull GameCoreHandle.RunCallback callback) {
        // A second runGame is refused while mGLSurfaceView is set or an exit is still pending.
        if (isRunning()) {
            callback.onFailure(new IllegalStateException("runGame.isRunning"));
            return;
        }
        if (isExiting()) {
            callback.onFailure(new IllegalStateException("runGame.isExiting"));
            return;
        }

        // These fields are set before any validation below, so a run that later fails still leaves
        // them pointing at this attempt.
        appId = gameId;
        activityRef = new WeakReference<>(activity);
        gameResources = resources;

        // For example, directory "/data/dumps" and game "g1" give
        // "/data/dumps/rt-crash_g1_<uuid>.dmp"; the random UUID gives each run its own file.
        String crashDumpDirPath = opts.getString("rt_crash_dump_save_path");
        if (crashDumpDirPath != null) {
            crashDumpPath = String.format("%s%srt-crash_%s_%s.dmp",
                    crashDumpDirPath, File.separator, gameId, UUID.randomUUID().toString());
        }
        Cocos2dxLocalStorage.setDatabaseName(opts.getString("_rt_local_storage_path"));
        runtimeConfig.localStoragePath = opts.getString("rt_runtime_local_storage_path");
        // Ends up holding either absolute .so paths (API 23 and above with a so directory) or bare
        // library names for System.loadLibrary.
        ArrayList<String> soList = new ArrayList<>();
        coreSoDirPath = opts.getString("_rt_core_so_dir_path");
        if (coreSoDirPath != null) {
            File soRoot = new File(coreSoDirPath);
            // A missing directory fails the run before any library is loaded.
            if (!soRoot.exists()) {
                String errorMsg = String.format("invalid so dir: %s", coreSoDirPath);
                callback.onFailure(new FileNotFoundException(errorMsg));
                return;
            }
            // Each name is searched across every regular file and directories are skipped. A file
            // "libcocos2djs.so" contains "cocos2djs" and is added by its absolute path.
            File[] libs = soRoot.listFiles();
            for (String soName : SO_LIB_NAMES) {
                for (File lib : libs) {
                    if (lib.isDirectory()) {
                        continue;
                    }
                    String libName = lib.getName();
                    if (libName.contains(soName)) {
                        soList.add(lib.getAbsolutePath());
                    }
                }
            }
            if (soList.size() != SO_LIB_NAMES.length) {
                String errorMsg = String.format("missing so lib under: %s", soRoot.getAbsolutePath());
                callback.onFailure(new FileNotFoundException(errorMsg));
                return;
            }
            // Below API 23 the list is reset to bare names after the directory is put first in the
            // native search path, so System.loadLibrary finds the libraries there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                addNativeLibraryDirectory(this, coreSoDirPath);
                soList.clear();
                soList.addAll(Arrays.asList(SO_LIB_NAMES));
            }
        } else {
            soList.addAll(Arrays.asList(SO_LIB_NAMES));
        }

        // Each entry is loaded at most once per process per key.
        for (int index = 0; index < soList.size(); ++index) {
            String libOrPath = soList.get(index);
            try {
                if (loadedLibraries.containsKey(libOrPath) && loadedLibraries.get(libOrPath)) {
                    new StringBuilder("Runtime shared library ( ").append(libOrPath).append(" ) has been loaded!");
                } else {
                    new StringBuilder("Start loading shared library ( ").append(libOrPath).append(" )...");
                    // The suffix is taken from the last dot only when that dot is not the first
                    // character. For example, "/d/libcocos2djs.so" yields ".so" and goes to
                    // System.load, while "cocos2djs" has no dot.
                    int pos = libOrPath.lastIndexOf(".");
                    String suffix = null;
                    if (pos > 0) {
                        suffix = libOrPath.substring(pos);
                    }
                    if (".so".equalsIgnoreCase(suffix)) {
                        System.load(libOrPath);
                    } else {
                        File file = new File(libOrPath);
                        String fileName = file.getName();
                        // Every "lib" substring is removed from the file name, so "libcocos2djs"
                        // becomes "cocos2djs" and "cocos2djs" stays unchanged.
                        String libraryName = fileName.replace("lib", "");
                        try {
                            System.loadLibrary(libraryName);
                        } catch (UnsatisfiedLinkError e) {
                            // Fallback when loadLibrary fails: the platform-mapped name (for
                            // example "libcocos2djs.so") is tried under the app's
                            // nativeLibraryDir. The original error is rethrown when that file is
                            // absent.
                            String mappedLibraryName = System.mapLibraryName(libraryName);
                            String libraryPath = activity.getApplicationInfo().nativeLibraryDir + "/" + mappedLibraryName;
                            File libFile = new File(libraryPath);
                            if (libFile.exists()) {
                                System.load(libraryPath);
                            } else {
                                e.printStackTrace();
                                throw e;
                            }
                        }
                    }
                    loadedLibraries.put(libOrPath, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // getInt gives 0 for a missing key. Any value other than y or z fails the run before
        // a(activity, ...) is called.
        int runOptScreenMode = opts.getInt("rt_run_opt_screen_mode");
        if (runOptScreenMode != y && runOptScreenMode != z) {
            String errorMsg = runOptScreenMode + "(invalid KEY_RUN_OPT_SCREEN_MODE option: should 0 or 1)";
            callback.onFailure(new InvalidParameterException(errorMsg));
            return;
        }
        // The checked mode travels under key x in a new bundle. The renderer is read from A only
        // after a(activity, ...) returns.
        Bundle appEnvBundle = new Bundle();
        appEnvBundle.putInt(x, runOptScreenMode);
        a(activity, appEnvBundle);
        // Native code gets the loader that loaded GameHandle, the same one getClassLoader returns.
        JNI.nativeSetClassLoaderFrom(GameHandle.class.getClassLoader());
        Cocos2dxRenderer renderer = A;

        // Missing means 0. Negative values are logged and treated as 0, which reports every delay
        // of one period or more.
        skippedFrameWarnLimit = opts.getInt("rt_run_debug_skipped_frame_warning_limit");
        if (skippedFrameWarnLimit < 0) {
            Log.w(TAG, "Skipped frame warning limit less than zero is invalid");
            skippedFrameWarnLimit = 0;
        }

        // Alternating key and value strings, each value right after its key. Keys such as
        // "_rt_core_js_path_array" repeat, once per script. The list becomes strParams and is
        // passed to JNI.nativeSetAppEnv.
        List<String> launchParams = new ArrayList<>();
        String appLaunchOpts = opts.getString("rt_run_opt_app_launch_options");
        if (!TextUtils.isEmpty(appLaunchOpts) && appLaunchOpts != null) {
            launchParams.add("_rt_app_launch_options");
            launchParams.add(appLaunchOpts);
        }

        /**
         * 游戏的JS路径
         */
        ArrayList<String> jsArray = new ArrayList<>();
        /**
         * 核心包路径
         */
        String layaCorePackageDir = opts.getString("_rt_file_core_package_path");
        /**
         * "_rt_core_dir_path"
         */
        coreDirPath = opts.getString("_rt_core_dir_path");
        String jsDirPath = "";
        // With a core package path, scripts are looked up in its "script" subdirectory, for
        // example "/x/core" becomes "/x/core/script". The run fails if that directory is missing
        // or the substring matches do not add up to one per script name.
        if (layaCorePackageDir != null) {
            jsDirPath = String.format("%s%s%s", layaCorePackageDir, File.separator, "script");
            File jsRoot = new File(jsDirPath);
            if (!jsRoot.exists()) {
                String errorMsg = String.format("invalid js dir: %s", layaCorePackageDir);
                callback.onFailure(new FileNotFoundException(errorMsg));
                return;
            }
            File[] scripts = jsRoot.listFiles();
            for (String jsScriptName : JS_SCRIPT_NAMES) {
                for (File jsFile : scripts) {
                    if (jsFile.isDirectory()) {
                        continue;
                    }
                    String fileName = jsFile.getName();
                    if (fileName.contains(jsScriptName)) {
                        jsArray.add(jsFile.getAbsolutePath());
                    }
                }
            }
            if (jsArray.size() != JS_SCRIPT_NAMES.length) {
                String errorMsg = String.format("missing js script under: %s", jsRoot.getAbsolutePath());
                callback.onFailure(new FileNotFoundException(errorMsg));
                return;
            }
        } else {//路径不可用则使用APK包内的缺省路径
            // Each name maps to an APK asset path, for example "@assets/default/_jsb-builtin.js".
            for (String jsScriptName : JS_SCRIPT_NAMES) {
                String assetsJsPath = String.format("%sdefault/%s", "@assets/", jsScriptName);
                jsArray.add(assetsJsPath);
            }
        }
        /**
         * 装入游戏启动项: 证书路径
         */
        String coreCertPath = opts.getString("rt_run_opt_default_cert_path");
        if (!TextUtils.isEmpty(coreCertPath)) {
            launchParams.add("_rt_core_cert_path");
            launchParams.add(coreCertPath);
        }
        //将在上面修改的、JS 路径通过“键值对”（jsArray数组）带入
        for (int i = 0; i < jsArray.size(); i++) {
            // Pairs follow the order of JS_SCRIPT_NAMES, so the builtin script comes before the
            // runtime script.
            launchParams.add("_rt_core_js_path_array");
            launchParams.add(jsArray.get(i));
        }

        // The waiting option counts only when the debugger itself is enabled. Only then does
        // debuggerWaiting become true, which later lets the app-env callback block exitGame.
        if (opts.getBoolean("rt_run_debug_enable_debugger")) {
            launchParams.add("_rt_enable_debugger");
            launchParams.add("true");

            if (opts.getBoolean("rt_run_debug_enable_debugger_waiting")) {
                launchParams.add("rt_run_debug_enable_debugger_waiting");
                launchParams.add("true");
                debuggerWaiting = true;
            }
        }

        boolean enableVConsole = opts.getBoolean("rt_run_debug_enable_vconsole");
        if (enableVConsole) {
            launchParams.add("rt_run_debug_enable_vconsole");
            launchParams.add(String.valueOf(enableVConsole));
        }
        //游戏应用的核心JS包位置
        launchParams.add("_rt_file_core_package_path");
        launchParams.add(jsDirPath);
        //游戏详情配置文件路径
        launchParams.add("_rt_file_app_detail_path");
        // These keys are always added. If an option is absent from opts, its value in the array is
        // null.
        launchParams.add(opts.getString("_rt_file_app_detail_path"));
        //游戏应用的H5包位置
        launchParams.add("_rt_file_app_package_path");
        launchParams.add(opts.getString("_rt_file_app_package_path"));
        //游戏临时缓存目录
        launchParams.add("_rt_file_user_temp_path");
        launchParams.add(opts.getString("_rt_file_user_temp_path"));
        //游戏用户数据根目录
        launchParams.add("_rt_file_user_data_path");
        launchParams.add(opts.getString("_rt_file_user_data_path"));
        //禁用默认JS入口
        if (opts.getBoolean("rt_run_opt_disable_default_js_entry")) {
            launchParams.add("rt_run_opt_disable_default_js_entry");
            launchParams.add("true");
        }
        //显示调试视图
        if (opts.getBoolean("rt_run_debug_show_debug_view")) {
            launchParams.add("_rt_show_debug_view");
            launchParams.add("true");
        }
        if (opts.getBoolean("rt_run_debug_show_game_loading_time_log")) {
            launchParams.add("_rt_enable_game_loading_time_log");
            launchParams.add("true");
        }
        //自定义缩放
        int pixelRatio = opts.getInt("rt_run_opt_pixel_ratio");
        // Zero, negative or missing ratios are left out.
        if (pixelRatio > 0) {
            launchParams.add("rt_run_opt_pixel_ratio");
            launchParams.add(String.valueOf(pixelRatio));
        }
        //自定义用户储存目录大小
        int userStorageLimitSize = opts.getInt("rt_run_opt_limit_user_storage", -1);
        if (userStorageLimitSize >= 0) {
            launchParams.add("rt_run_opt_limit_user_storage");
            launchParams.add(String.valueOf(userStorageLimitSize));
        }
        //自定义资源目录
        String customSearchDir = opts.getString("rt_run_opt_custom_search_path");
        // Absolute paths must be existing directories, and "@assets/" paths pass unchanged.
        // Relative paths get "@assets/" in front when there is no coreDirPath; otherwise they
        // resolve against coreDirPath and must be directories. For example, "res" becomes
        // "@assets/res", or "/c/res" with coreDirPath "/c". Invalid paths are logged and dropped
        // without failing the run.
        if (customSearchDir != null && customSearchDir.length() > 0) {
            if (customSearchDir.startsWith("/")) {
                if (!new File(customSearchDir).isDirectory()) {
                    Log.w(TAG, "invalid search dir: " + customSearchDir);
                    customSearchDir = null;
                }
            } else if (!customSearchDir.startsWith("@assets/")) {
                if (coreDirPath == null) {
                    customSearchDir = "@assets/" + customSearchDir;
                } else {
                    File customSearchPath = new File(coreDirPath, customSearchDir);
                    if (customSearchPath.isDirectory()) {
                        customSearchDir = customSearchPath.getAbsolutePath();
                    } else {
                        Log.w(TAG, "invalid search dir: " + customSearchDir);
                        customSearchDir = null;
                    }
                }
            }
            if (customSearchDir != null) {
                launchParams.add("rt_run_opt_custom_search_path");
                launchParams.add(customSearchDir);
            }
        }
        //自定义入口JS文件
        String customEntry = opts.getString("rt_run_opt_custom_js_entry");
        // A custom entry adds one more "_rt_core_js_path_array" pair, after the core scripts.
        if (customEntry != null && customEntry.length() > 0) {
            launchParams.add("_rt_core_js_path_array");
            launchParams.add(customEntry);
        }

        // This option is required: Long.valueOf throws NumberFormatException for a missing or
        // non-numeric value. runGame then leaves by exception instead of through
        // callback.onFailure.
        launchParams.add("_rt_game_loading_start_time");
        String loadingStartTimeStr = opts.getString("_rt_game_loading_start_time");
        launchParams.add(loadingStartTimeStr);
        loadingStartTime = Long.valueOf(loadingStartTimeStr);
        //启用第三方脚本
        if (opts.getBoolean("rt_run_opt_enable_third_script")) {
            launchParams.add("rt_run_opt_enable_third_script");
            launchParams.add("true");
        }

        // 添加jsc文件secretKey
        String jscSecretKey = opts.getString("rt_run_opt_jsc_secret_key");
        if (jscSecretKey != null && jscSecretKey.length() > 0) {
            launchParams.add("rt_run_opt_jsc_secret_key");
            launchParams.add(jscSecretKey);
        }

        //用户ID
        String userId = opts.getString("rt_user_id");
        if (userId != null && userId.length() > 0) {
            launchParams.add("rt_user_id");
            launchParams.add(userId);
        }

        // 游戏ID
        launchParams.add("rt_game_id");
        launchParams.add(this.appId);

        // Version info
        launchParams.add("rt_core_version");
        launchParams.add(this.getVersionInfo());

        //添加游戏分析ID ，即：KEY_RUN_OPT_ANALYTICS_IDENTIFIER
        String analyticsIdentifier = opts.getString("rt_run_opt_analytics_identifier");
        if (!android.text.TextUtils.isEmpty(analyticsIdentifier)) {
            launchParams.add("rt_run_opt_analytics_identifier");
            launchParams.add(analyticsIdentifier);
        }

        // The array is built once here and captured by the renderer callback below.
        String[] strParams = new String[launchParams.size()];
        launchParams.toArray(strParams);
        /**
         * chooseImage 接口的回调句柄
         */
        chooseImageHandle = new ChooseImageHandle();

        // 初始化helper实例
        cacheHelper = new CacheHelper();
        // These helpers are recreated on every runGame, and onDestroy clears gameStateHelper.
        gameStateHelper = new GameStateHelper();
        // 检测电话状态
        phoneStateUtil = new CustomPhoneStateUtil(activity);
        // Registered on the application context, and onDestroy unregisters it from that same
        // context.
        networkStateReceiver = new NetworkStateReceiver();
        activity.getApplicationContext().registerReceiver(networkStateReceiver
                , new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // 权限相关：
        this.permissionManager = new PermissionManager();
        // Unlike permissionManager and miscHelper, which are replaced on every run, an existing
        // manager is reused.
        if (this.settingsDialogManager == null) {
            this.settingsDialogManager = new SettingsDialogManager();
        }
        this.miscHelper = new MiscHelper();

        // SkippedFrameWarning
        CocosGameHandle.GameDrawFrameListener drawFrameListener = drawFrameListenerRef.get();
        // A listener set before runGame was not attached while A was null, so it is attached here.
        if (drawFrameListener != null) {
            setDrawFrameCallback(renderer, drawFrameListener);
        }
        // When invoked, this callback marks native code as running and sends the launch array. In
        // debugger-waiting mode it also sets debuggerConnectPending, which blocks exitGame until
        // the callback below runs.
        renderer.g = new Cocos2dxRenderer.c() {
            @Override
            public final void a() {
                JNI.running = true;
                JNI.nativeSetAppEnv(strParams);
                // 仅在等待调试连接时才需要回调
                if (debuggerWaiting) {
                    debuggerConnectPending = true;
                }
            }
        };

        // Clears the pending debugger flag and reports onGameStarted to the runGame caller.
        renderer.f = new Cocos2dxRenderer.a_2() {
            @Override
            public final void a() {
                debuggerConnectPending = false;
                callback.onGameStarted();
            }
        };
        // 准备游戏使用的资源与包名
        if (AppResources.instance == null) {
            AppResources appResources = new AppResources();
            AppResources.instance = appResources;
            String packageName = opts.getString("_rt_package_name");
            // coreDirPath must already be set from the options above. getInstance() returns the
            // most recently constructed GameHandle, which is expected to be this one.
            String coreDir = getInstance().coreDirPath;
            // Without a core directory, the app's own resources are used and the package name
            // option falls back to getPackageName.
            if (coreDir == null || coreDir.length() == 0) {
                appResources.resources = getResources();
                appResources.packageName = StringUtil.isEmpty(packageName) ? getPackageName() : packageName;
            } else {
                CoreResources coreResources = new CoreResources(this, coreDir);
                try {
                    // With a core directory, reflection replaces ContextThemeWrapper.mResources on
                    // this object with the core resources. If that fails, the error is printed and
                    // only AppResources gets them.
                    Field resourcesField = ContextThemeWrapper.class.getDeclaredField("mResources");
                    resourcesField.setAccessible(true);
                    resourcesField.set(this, coreResources.resources);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                appResources.resources = coreResources.resources;
                appResources.packageName = coreResources.packageName;
                appResources.fromCoreDir = true;
            }
        }

        // 结束应用监听
        Cocos2dxHelper.setEndApplicationListener(this);
        // 渲染
        this.mGLSurfaceView.setCocos2dxRenderer(renderer);
        // crash dump helper
        if (crashDumpPath != null) {
            JNI.startThreadForJavaStackTrace();
        }

        // Every failure above returns before this point, so one run never calls both
        // onGameViewCreated and onFailure.
        callback.onGameViewCreated(mFrameLayout);

        // Android reports focus only when it changes, so if the host already has focus the call is
        // replayed on it.
        boolean isFocus = activity.hasWindowFocus();
        if (isFocus) {
            activity.onWindowFocusChanged(isFocus);
        }

    }

    @Override
    public void exitGame(@NonNull String appId, @NonNull GameCoreHandle.ExitCallback callback) {
        // Checks run in this order: a wrong appId fails, a game that is not running succeeds at
        // once, and a pending debugger connection or an exit already under way fails. Otherwise
        // the callback is stored and fires later from c(), not from this method.
        if (!appId.equals(this.appId)) {
            callback.onFailure(new IllegalArgumentException("exitGame.invalidAppID"));
            return;
        }
        if (!isRunning()) {
            callback.onExited();
            return;
        }
        if (debuggerConnectPending) {
            callback.onFailure(new IllegalStateException("exitGame.waitingDebuggerConnect"));
            return;
        }
        if (isExiting()) {
            callback.onFailure(new IllegalStateException("exitGame.isExiting"));
            return;
        }
        exitCallback = callback;
        // The running flag is cleared and the native exit is requested on the GL thread, not on
        // the caller's thread.
        runOnGLThread(new Runnable() {
            @Override
            public final void run() {
                JNI.running = false;
                JNI.nativeExit();
            }
        });
    }

    @Override
    public String getAppID() {
        return appId;
    }

    @Override
    public View getGameView() {
        return mFrameLayout;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing enables the phone-state helper and restores screen and display settings.
        // PendingTaskQueue stays paused until the window regains focus; onResume does not unpause
        // it.
        if (phoneStateUtil != null) {
            phoneStateUtil.enabled = true;
        }
        if (ScreenStateUtil.enabled) {
            ScreenStateUtil.restore(getActivity(), true);
        }
        if (DisplayModeUtil.enabled) {
            DisplayModeUtil.apply(getActivity(), true);
        }

        PendingTaskQueue.getInstance().paused = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // On focus gain, each queued task is posted back through the GL thread and the list is
            // cleared. If there is no Cocos2dx activity, the tasks stay queued even though paused
            // is already false.
            PendingTaskQueue taskQueue = PendingTaskQueue.getInstance();
            taskQueue.paused = false;
            Cocos2dxActivity activity = Cocos2dxHelper.getCocos2dxActivity();
            if (activity != null) {
                for (Runnable runnable : taskQueue.pendingTasks) {
                    activity.runOnGLThread(() -> taskQueue.post(runnable));
                }
                taskQueue.pendingTasks.clear();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Mirrors onPause: the phone-state helper is disabled and the screen state and last
        // display mode are applied again.
        if (phoneStateUtil != null) {
            phoneStateUtil.enabled = false;
        }
        if (ScreenStateUtil.enabled) {
            ScreenStateUtil.apply(getActivity());
        }
        if (DisplayModeUtil.enabled) {
            DisplayModeUtil.apply(getActivity(), DisplayModeUtil.lastState);
        }
        // Moves the frame baseline one interval past now, so time spent paused is not counted as
        // skipped frames on the first frame after resume.
        if (skippedFrameListener != null) {
            skippedFrameListener.lastFrameNanos = System.nanoTime() + Cocos2dxRenderer.sAnimationInterval;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // When either receiver is set, getActivity is called, so onDestroy must run while the host
        // activity is still referenced or it throws.
        if (phoneStateUtil != null) {
            Activity activity = this.getActivity();
            Cocos2dxAudioFocusManager.unregisterAudioFocusListener(phoneStateUtil.focusListener);
            activity.unregisterReceiver(phoneStateUtil);
        }
        if (networkStateReceiver != null) {
            getActivity().getApplicationContext().unregisterReceiver(networkStateReceiver);
        }

        super.onDestroy();
        // After coreDirPath is cleared, getResources and getAssets fall back to gameResources.
        // Clearing the debugger flags lets a later exitGame proceed.
        appId = null;
        coreDirPath = null;
        debuggerWaiting = false;
        debuggerConnectPending = false;
        activityRef = null;
        phoneStateUtil = null;
        networkStateReceiver = null;
        permissionListenerRef = new WeakReference<>(null);
        queryExitListenerRef = new WeakReference<>(null);
        gameStateHelper = null;
        userInfoListenerRef = new WeakReference<>(null);
        // The listener references are emptied, not nulled, so a later runGame on this handle can
        // read them. With chooseImageHandle null, notifyLoadingProgress does nothing after destroy.
        chooseImageHandle = null;
        chooseImageListenerRef = new WeakReference<>(null);
        chooseImageExtListenerRef = new WeakReference<>(null);
        previewImageListenerRef = new WeakReference<>(null);
        permissionManager = null;
        queryPermissionDialogRef = new WeakReference<>(null);
        sysPermTipDialogRef = new WeakReference<>(null);
        settingsDialogManager = null;
        loadSubpackageListenerRef = new WeakReference<>(null);
        miscHelper = null;
        skippedFrameListener = null;
        drawFrameListenerRef = new WeakReference<>(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 65502, if the first requested permission is now granted, the whole requested
        // list is reported granted, merged with earlier grants when that array is non-null.
        // Otherwise each permission is checked on its own and split into granted and denied lists;
        // earlier grants are merged in only when that array is non-null and non-empty.
        PermissionManager permHelper = this.permissionManager;
        if (requestCode == 65502 && permHelper.requestedPermissions != null && permHelper.requestedPermissions.length != 0) {
            if (PermissionManager.isGranted(Cocos2dxActivity.sContext, permHelper.requestedPermissions[0])) {
                permHelper.notifyResult(null, permHelper.grantedPermissions != null
                        ? PermissionManager.merge(permHelper.requestedPermissions, permHelper.grantedPermissions)
                        : permHelper.requestedPermissions, null);
            } else {
                List<String> grantedPermission = new ArrayList<>();
                List<String> deniedPermission = new ArrayList<>();
                for (String per : permHelper.requestedPermissions) {
                    if (ContextCompat.checkSelfPermission(Cocos2dxActivity.sContext, per)
                            == PackageManager.PERMISSION_GRANTED) {
                        grantedPermission.add(per);
                    } else {
                        deniedPermission.add(per);
                    }
                }

                String[] dpList = deniedPermission.toArray(
                        new String[deniedPermission.size()]);
                String[] ppList = grantedPermission.toArray(
                        new String[grantedPermission.size()]);

                permHelper.notifyResult(null, (permHelper.grantedPermissions != null && permHelper.grantedPermissions.length > 0)
                        ? PermissionManager.merge(ppList, permHelper.grantedPermissions) : ppList, dpList);
            }
        }
        SettingsDialogManager settingHelper = this.settingsDialogManager;
        // For request 65503, the pending permission is checked again and reported to the settings
        // manager as granted or not.
        if (requestCode == 65503 && settingHelper.pendingPermission != null) {
            if (SettingsDialogManager.isGranted(Cocos2dxHelper.getActivity(), settingHelper.pendingPermission)) {
                settingHelper.notifyResult(settingHelper.pendingPermission, true);
            } else {
                settingHelper.notifyResult(settingHelper.pendingPermission, false);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        PermissionManager permHelper = this.permissionManager;
        // For request 65501, results are split by matching indices in grantResults, and names are
        // mapped through mapPermissions before reporting. If nothing is denied, grants are
        // reported only when there are some. If some are denied but none permanently, both lists
        // are reported. Otherwise a tip is shown.
        if (requestCode == 65501) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (int index = 0; index < permissions.length; index++) {
                String permission = permissions[index];
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permission);
                } else {
                    denied.add(permission);
                }
            }
            String[] grantedArray = granted.toArray(new String[granted.size()]);
            String[] deniedArray = denied.toArray(new String[denied.size()]);
            grantedArray = PermissionManager.mapPermissions(grantedArray);
            if (denied.isEmpty()) {
                if (!granted.isEmpty()) {
                    permHelper.notifyResult(null, grantedArray, null);
                }
            } else {
                deniedArray = PermissionManager.mapPermissions(deniedArray);
                if (!PermissionManager.hasPermanentlyDenied(denied)) {
                    permHelper.notifyResult(null, grantedArray, deniedArray);
                } else {
                    // The tip listener registered on the current handle is copied into that
                    // handle's permission manager before use. Only permissions[0] is passed to the
                    // listener.
                    GameHandle handle = GameHandle.getInstance();
                    if (handle != null) {
                        CocosGameHandle.GameOpenSysPermTipDialogListener permTipDialog = handle.sysPermTipDialogRef.get();
                        if (permTipDialog != null && handle.permissionManager != null) {
                            handle.permissionManager.sysPermTipDialogListener = permTipDialog;
                        }
                    }
                    if (permHelper.sysPermTipDialogListener != null) {
                        CocosGameHandle.Permission perm = PermissionManager.toPermission(permissions[0]);
                        permHelper.sysPermTipDialogListener.onShowTipDialog(permHelper, perm);
                    } else {
                        // The fallback dialog cannot be cancelled, so the user must press a
                        // button. tipDenied is an effectively final copy because deniedArray is
                        // reassigned and lambdas cannot capture it.
                        AlertDialog.Builder builder = new AlertDialog.Builder(Cocos2dxActivity.sContext);
                        builder.setIcon(null);
                        builder.setTitle(permHelper.dialogTitle);
                        builder.setCancelable(false);
                        builder.setMessage(permHelper.dialogMessage);
                        String[] tipDenied = deniedArray;
                        builder.setPositiveButton(permHelper.positiveButtonText, (dialog, which) -> permHelper.onTipPositive(tipDenied, permissions));
                        builder.setNegativeButton(permHelper.negativeButtonText, (dialog, which) -> permHelper.onTipNegative(permissions));
                        builder.show();
                    }
                }
            }
        }

        // The settings manager receives every permission result, whatever the request code.
        settingsDialogManager.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 处理被推迟的存储权限请求
        if (Arrays.asList(permissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && this.pendingStoragePermission) {
            this.pendingStoragePermission = false;
            if (grantResults[Arrays.asList(permissions).indexOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)] == PackageManager.PERMISSION_GRANTED) {
                this.notifyLoadingProgress(this.pendingBundle);
            } else {
                this.chooseImageHandle.cancel();
            }
        }
    }

    // implement CocosGameHandle

    public void setGameUserInfoListener(CocosGameHandle.GameUserInfoListener notifier) {
        this.userInfoListenerRef = new WeakReference<>(notifier);
    }

    public void setGameOpenSettingDialogListener(CocosGameHandle.GameOpenSettingDialogListener listener) {
        // Before runGame there is no manager yet; runGame keeps the one made here.
        if (this.settingsDialogManager == null) {
            this.settingsDialogManager = new SettingsDialogManager();
        }
        this.settingsDialogManager.openSettingDialogListener = listener;
    }

    public void setGameQueryPermissionDialogListener(CocosGameHandle.GameQueryPermissionDialogListener listener) {
        this.queryPermissionDialogRef = new WeakReference<>(listener);
    }

    public void setGameOpenSysPermTipDialogListener(CocosGameHandle.GameOpenSysPermTipDialogListener listener) {
        this.sysPermTipDialogRef = new WeakReference<>(listener);
    }

    public void setChooseImageListener(CocosGameHandle.ChooseImageListener listener) {
        // 兼容处理，判断是否包含新接口的实
        boolean containChooseImageExt;
        // Class.forName either returns a class or throws, so this tests only whether the nested
        // type exists at run time. A matching listener goes to chooseImageExtListenerRef, and the
        // other reference keeps whatever an earlier call stored.
        try {
            if (Class.forName("com.cocos.game.CocosGameHandle$e") != null)
                containChooseImageExt = true;
            else
                containChooseImageExt = false;
        } catch (ClassNotFoundException e) {
            containChooseImageExt = false;
        }
        if (containChooseImageExt && listener instanceof CocosGameHandle.e) {
            this.chooseImageExtListenerRef = new WeakReference<>((CocosGameHandle.e) listener);
        } else {
            this.chooseImageListenerRef = new WeakReference<>(listener);
        }
    }

    public void setPreviewImageListener(CocosGameHandle.PreviewImageListener listener) {
        this.previewImageListenerRef = new WeakReference<>(listener);
    }

    @Override
    public void setOnGamePermissionListener(GameCoreHandle.PermissionListener listener) {
        permissionListenerRef = new WeakReference<>(listener);
    }

    @Override
    public void setOnGameQueryExitListener(GameCoreHandle.QueryExitListener listener) {
        queryExitListenerRef = new WeakReference<>(listener);
    }

    @Override
    public void done() {
        JNI.done();
    }

    final void notifyLoadingProgress(Bundle params) {
        // Does nothing once chooseImageHandle is null. The extended listener gets the whole
        // bundle, the plain listener gets only "count" (0 if absent), and with neither the handle
        // is cancelled.
        if (this.chooseImageHandle != null) {
            if (chooseImageExtListenerRef.get() != null) { // 新接口
                chooseImageExtListenerRef.get().onChooseImage(this.chooseImageHandle, params);
            } else if (chooseImageListenerRef.get() != null) { // 原有接口
                CocosGameHandle.ChooseImageListener listener = chooseImageListenerRef.get();
                listener.onChooseImage(this.chooseImageHandle, params.getInt("count"));
            } else {
                this.chooseImageHandle.cancel();
            }
        }
    }


    public void setGameLoadSubpackageListener(CocosGameHandle.GameLoadSubpackageListener listener) {
        this.loadSubpackageListenerRef = new WeakReference<>(listener);
    }

    @Override
    public void setCustomCommandListener(CocosGameHandle.CustomCommandListener listener) {
        customCommandListenerRef  = new WeakReference<>(listener);
    }

    @Override
    public void setGameDrawFrameListener(CocosGameHandle.GameDrawFrameListener listener) {
        // Null clears the stored reference and removes the renderer callback, and a listener
        // replaces both. If A is still null, runGame attaches the stored listener later.
        Cocos2dxRenderer renderer = A;
        if (listener == null) {
            this.drawFrameListenerRef.clear();
        } else {
            this.drawFrameListenerRef = new WeakReference<>(listener);
        }
        if (renderer != null) {
            setDrawFrameCallback(renderer, listener);
        }
    }

    /**
     * The wrapper is held strongly in skippedFrameListener while drawFrameListenerRef gets a weak
     * alias. Because both setters share one renderer hook, this replaces any plain draw-frame
     * listener.
     */
    public void setSkippedFrameWarningListener(CocosGameHandle.SkippedFrameWarningListener listener) {
        Cocos2dxRenderer renderer = A;
        if (listener == null) {
            this.skippedFrameListener = null;
            this.drawFrameListenerRef.clear();
        } else {
            this.skippedFrameListener = new SkippedFrameDrawListener(listener);
            this.drawFrameListenerRef =
                    new WeakReference<CocosGameHandle.GameDrawFrameListener>(this.skippedFrameListener);
        }
        if (renderer != null) {
            setDrawFrameCallback(renderer, this.skippedFrameListener);
        }
    }

    @Override
    public void runScript(@NonNull String script, CocosGameHandle.RunScriptListener callback) {
        JNI.runScript(script, callback);
    }

    /**
     * A null callback is ignored. On success json is passed as the first argument; on failure
     * errorMessage becomes the Throwable message.
     */
    static void notifyRunResult(Object callback, boolean isSuccess, String json, Object data, String errorMessage) {
        // A non-null callback must be a RunScriptListener or the cast throws ClassCastException.
        // On success, data must be a Bundle or null.
        CocosGameHandle.RunScriptListener listener = (CocosGameHandle.RunScriptListener) callback;
        if (listener != null) {
            if (isSuccess) {
                listener.onSuccess(json, (Bundle) data);
            } else {
                listener.onFailure(new Throwable(errorMessage));
            }
        }
    }

    @Override
    public ClassLoader getClassLoader() {
        // The same loader that runGame passes to JNI.nativeSetClassLoaderFrom, not the context's
        // own.
        return GameHandle.class.getClassLoader();
    }

    @Override
    public AssetManager getAssets() {
        // Before runGame, and after onDestroy clears coreDirPath, this reads gameResources, which
        // is null until runGame sets it.
        if (TextUtils.isEmpty(coreDirPath)) {
            return this.gameResources.getAssets();
        }
        return super.getAssets();
    }

    @Override
    public Resources getResources() {
        // With coreDirPath set, the inherited lookup is used, whose mResources field runGame
        // replaced by reflection when it built AppResources.
        if (TextUtils.isEmpty(coreDirPath)) {
            return this.gameResources;
        }

        return super.getResources();
    }

    @Override
    public android.view.Window getWindow() {
        // Window lookups go to the host activity while one is referenced, and fall back to the
        // inherited window before runGame or after onDestroy.
        Activity activity = this.activityRef == null ? null : this.activityRef.get();
        if (activity != null) {
            return activity.getWindow();
        }
        return super.getWindow();
    }

    private void setDrawFrameCallback(@NonNull Cocos2dxRenderer renderer, CocosGameHandle.GameDrawFrameListener listener) {
        // The renderer keeps at most one such callback, so each call replaces the previous one and
        // null removes it.
        if (listener == null) {
            // 清除
            renderer.e = null;
        } else {
            renderer.e = new Cocos2dxRenderer.b() {
                @Override
                public final void a() {
                    listener.onDrawFrame();
                }
            };
        }
    }

    // internal classes
    final class SkippedFrameDrawListener implements CocosGameHandle.GameDrawFrameListener {

        private CocosGameHandle.SkippedFrameWarningListener skippedFrameListener;
        /**
         * Expected time of the next frame in System.nanoTime units: the last frame time plus one
         * sAnimationInterval. The constructor and onResume set it from the current time.
         */
        long lastFrameNanos;

        SkippedFrameDrawListener(@NonNull CocosGameHandle.SkippedFrameWarningListener listener) {
            this.skippedFrameListener = listener;
            lastFrameNanos = System.nanoTime() + Cocos2dxRenderer.sAnimationInterval;
        }

        @Override
        public final void onDrawFrame() {
            // loadingStartTime is compared with System.currentTimeMillis, so it is read as
            // milliseconds. If loading started at T, frames before T + 3000 never warn, though the
            // baseline still moves forward.
            long loadingStartTimeMarginValue = GameHandle.this.loadingStartTime + 3000;
            long crurrentNanos = System.nanoTime();
            // lastFrameNanos is already one Cocos2dxRenderer.sAnimationInterval past the previous
            // frame, so this is only the delay beyond one period. Frames exactly one period apart
            // give 0, and a frame 4 periods late gives 4 * sAnimationInterval here.
            long skippedDuration = (crurrentNanos - lastFrameNanos);

            if (System.currentTimeMillis() > loadingStartTimeMarginValue
                    && skippedDuration >= Cocos2dxRenderer.sAnimationInterval) {
                // Integer division rounds down. A delay of 2.5 * sAnimationInterval counts as 2
                // skipped frames. With a limit of 0, every delay of at least one period is
                // reported.
                long skippedFrames = skippedDuration / Cocos2dxRenderer.sAnimationInterval;
                // With a 16 ms interval and a frame arriving 50 ms after the expected time,
                // skippedFrames is 3 and is reported when the limit is 3 or less. The long is
                // narrowed to int for the listener.
                if (skippedFrames >= GameHandle.this.skippedFrameWarnLimit) {
                    Log.w(TAG, "Skipped " + skippedFrames
                            + " frames!  The application may be doing too much work on its main thread.");
                    this.skippedFrameListener.onResultCode((int) skippedFrames);
                }
            }
            // The baseline moves on every frame, including warm-up frames and reported ones, so
            // each delay is measured from the previous frame only.
            lastFrameNanos = crurrentNanos + Cocos2dxRenderer.sAnimationInterval;
        }
    }

}
