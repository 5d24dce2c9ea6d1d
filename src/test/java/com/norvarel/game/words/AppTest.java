package com.norvarel.game.words;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.norvarel.framework.core.utils.NameValueUtils;
import com.norvarel.game.words.main.live_video.downloader.DownloadHelper;
import com.norvarel.game.words.request.ApiCallback;
import com.norvarel.game.words.request.ApiResponse;
import com.norvarel.game.words.request.GameApiException;
import com.norvarel.game.words.request.GameRequest;
import com.norvarel.game.words.request.RequestInitializer;
import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.qbase.account.AccountHelper;
import com.norvarel.open.qbase.device.DeviceIdProvider;

import com.norvarel.stub.server.BackendServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Base of the app's tests: the backend replacement runs on loopback, fresh for each test.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

  protected BackendServer server;

  @Before
  public void startServer() throws Exception {
    server = BackendServer.start();
    // activities of earlier tests are never destroyed: a fresh bus keeps them from hearing events
    java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
    bus.setAccessible(true);
    bus.set(null, null);
    // each test has its own files folder: FileProvider must not keep the roots of an earlier one
    java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
    roots.setAccessible(true);
    ((java.util.Map<?, ?>) roots.get(null)).clear();
  }

  /**
   * Lets the app's calls still in flight answer within this test, not in the next one.
   */
  @After
  public void settleCalls() throws InterruptedException {
    for (int i = 0; i < 15; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /**
   * Signs this device in through the backend replacement, as the launch does, and sets up the
   * request layer's common parameters.
   */
  public static UserModel signIn() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    RequestInitializer.init(app, "");
    final AtomicReference<UserModel> user = new AtomicReference<>();
    GameRequest.post(app, "/login/quick", NameValueUtils.init().append("device", DeviceIdProvider.getDeviceId(app)),
        UserModel.class, new ApiCallback<ApiResponse<UserModel>>() {
          @Override
          public void onSuccess(ApiResponse<UserModel> response) {
            user.set(response.data);
          }

          @Override
          public void onFailure(GameApiException e) {
            fail(e.message);
          }
        });
    waitFor("sign-in", () -> user.get() != null);
    AccountHelper.saveUser(user.get());
    return user.get();
  }

  /**
   * Runs the main looper until the condition holds (the app's calls answer on other threads).
   */
  public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 30000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.call()) {
        return;
      }
      if (System.currentTimeMillis() > end) {
        fail("timed out waiting for " + what);
      }
      Thread.sleep(10);
    }
  }

  /**
   * As after a finished download and install: the game's APK from url (a copy of
   * stubs/server/data/apk/apkName) is on the device, and the game pkg is installed with a
   * launcher activity.
   */
  public static void installDownloadedGame(String url, String apkName, String pkg) throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    File apk = new File(DownloadHelper.getApkPath(app, url));
    apk.getParentFile().mkdirs();
    Files.copy(new File("stubs/server/data/apk/" + apkName).toPath(), apk.toPath());
    PackageInfo info = new PackageInfo();
    info.packageName = pkg;
    shadowOf(app.getPackageManager()).installPackage(info);
    ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
    IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
    launcher.addCategory(Intent.CATEGORY_LAUNCHER);
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
  }
}
