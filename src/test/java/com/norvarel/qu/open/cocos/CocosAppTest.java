package com.norvarel.qu.open.cocos;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cocos.game.JNI;
import com.norvarel.game.words.AppTest;
import com.norvarel.game.words.R;
import com.norvarel.qu.open.cocos.process.CocosStackManager;
import com.norvarel.qu.open.cocos.process.RecycleableCocosActivity;
import com.norvarel.qu.open.cocos.utils.ProcessUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.Map;

/**
 * Base of the mini-game tests. Under Robolectric every "process" is this JVM: before each test
 * the static state a fresh game process and main process start with is restored, and
 * System.exit (the app ends game processes with it) is trapped and recorded.
 */
public abstract class CocosAppTest extends AppTest {

  static final String RUNNING_SCRIPT = "window.onGameRunning && window.onGameRunning()";

  /** Thrown instead of ending the JVM when the app calls System.exit. */
  static class ProcessExit extends SecurityException {
    final int status;

    ProcessExit(int status) {
      super("System.exit(" + status + ")");
      this.status = status;
    }
  }

  private SecurityManager previous;

  @Before
  public void freshProcesses() throws Exception {
    setStatic(RecycleableCocosActivity.class, "cocosIsRunning", false);
    CocosRuntimeActivity.hasRunning = false;
    setStatic(ProcessUtils.class, "sProcessName", null);
    ((Map<?, ?>) getField(CocosStackManager.getInstance(), "gameProcessMap")).clear();
    Field scripts = JNI.class.getDeclaredField("SCRIPTS");
    scripts.setAccessible(true);
    ((java.util.List<?>) scripts.get(null)).clear();
    previous = System.getSecurityManager();
    System.setSecurityManager(new SecurityManager() {
      @Override
      public void checkPermission(Permission perm) {
      }

      @Override
      public void checkPermission(Permission perm, Object context) {
      }

      @Override
      public void checkExit(int status) {
        throw new ProcessExit(status);
      }
    });
  }

  @After
  public void restoreExit() {
    System.setSecurityManager(previous);
  }

  static void setStatic(Class<?> type, String name, Object value) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    field.set(null, value);
  }

  static Object getField(Object target, String name) throws Exception {
    Class<?> type = target.getClass();
    while (true) {
      try {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
      } catch (NoSuchFieldException e) {
        type = type.getSuperclass();
        if (type == null) {
          throw e;
        }
      }
    }
  }

  /** Opens a deep link the way the system does and returns the activity it started next. */
  static Intent openDeepLink(String uri) {
    Application app = RuntimeEnvironment.getApplication();
    Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    Activity link = Robolectric.buildActivity(GameDeepLinkActivity.class, view).setup().get();
    assertNotNull(link);
    return shadowOf(app).getNextStartedActivity();
  }

  @SuppressWarnings("unchecked")
  static ActivityController<CocosRuntimeActivity> start(Intent intent) throws Exception {
    Class<? extends CocosRuntimeActivity> type =
        (Class<? extends CocosRuntimeActivity>) Class.forName(intent.getComponent().getClassName());
    return (ActivityController<CocosRuntimeActivity>) (ActivityController<?>) Robolectric.buildActivity(type, intent).setup();
  }

  /** Signed in, opens the game by deep link and waits until it runs. */
  ActivityController<CocosRuntimeActivity> runGame(String appId) throws Exception {
    signIn();
    ActivityController<CocosRuntimeActivity> game =
        start(openDeepLink("qruntime://open?action=game&cocos=1&platform=android&app_id=" + appId));
    waitFor("game running", () -> JNI.getRunScripts().contains(RUNNING_SCRIPT));
    return game;
  }

  static View loading(Activity activity) {
    return ((View) activity.findViewById(R.id.cocos_loading_tip).getParent());
  }
}
