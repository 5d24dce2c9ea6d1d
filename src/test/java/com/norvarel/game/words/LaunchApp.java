/*
 * Runs the app from its launcher entry through every screen it opens, inside one Robolectric test,
 * so the whole flow can be watched without a device. launch() takes the launch intent and loops
 * over it: it builds the named activity, settles, takes a screenshot, answers any showing
 * AlertDialog and, if the screen stays open, moves the main looper's clock past the splash. The
 * loop then takes the next intent the application started and stops when there is none. Every
 * capture goes through shot(), which numbers the file names with the shots counter.
 */
package com.norvarel.game.words;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.norvarel.stub.server.BackendServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start, not a unit test (its name matches no surefire include): starts the backend
 * replacement, launches the LAUNCHER activity the way the launcher would, and follows the screens
 * it opens (agreeing to the privacy dialog, letting the splash ad run out), printing each screen's name and writing a screenshot
 * of each to target/screens/.
 *   mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

  /**
   * Shared by every shot() call in the run and pre-incremented there, so file names start at 1 and
   * sort in the order the captures were taken.
   */
  private int shots;

  @Test
  @SuppressWarnings("unchecked")
  public void launch() throws Exception {
    BackendServer.start();
    Context context = RuntimeEnvironment.getApplication();
    // getLaunchIntentForPackage returns null when no activity is declared for the launcher; the
    // assertion turns that into a readable failure.
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    assertNotNull("no LAUNCHER activity in the manifest", intent);
    while (intent != null) {
      // The class comes from the intent's component name, so the loop follows whatever screen the
      // previous one started rather than a fixed list.
      Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
      // setup() drives the activity through create, start, postCreate, resume and visible, as a
      // real launch would.
      Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
      settle();
      shot(cls.getSimpleName(), activity.getWindow().getDecorView());
      // getLatestDialog can return a dialog left over from an earlier screen, so the isShowing
      // check keeps the click to a dialog that is still up.
      Dialog dialog = ShadowDialog.getLatestDialog();
      if (dialog instanceof android.app.AlertDialog && dialog.isShowing()) {
        shot(cls.getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
      }
      // A finishing activity has already moved on, so the splash wait is skipped.
      if (!activity.isFinishing()) {
        // the splash ad's countdown runs out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        settle();
        shot(cls.getSimpleName() + "-after-splash", activity.getWindow().getDecorView());
        // This check accepts any Dialog, not only AlertDialog, and only captures it without
        // clicking.
        dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
          shot(cls.getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
        }
      }
      // getNextStartedActivity removes the intent it returns, so each started screen is visited
      // once, in order; null ends the walk.
      intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
  }

  /**
   * Lets the app's calls to the backend answer.
   */
  private static void settle() throws InterruptedException {
    // 100 rounds of idle plus a 20 ms sleep give about two seconds of wall time; work posted to
    // the main looper during a sleep is run by the next idle.
    for (int i = 0; i < 100; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
  }

  private void shot(String name, View view) throws Exception {
    // A view that was never laid out has width or height 0, which createBitmap does not accept, so
    // each side is at least 1 pixel.
    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
        Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    // For example, the third capture of a screen named Splash is written as
    // target/screens/3-Splash.png.
    File out = new File("target/screens", (++shots) + "-" + name + ".png").getAbsoluteFile();
    out.getParentFile().mkdirs();
    try (FileOutputStream stream = new FileOutputStream(out)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
    }
    System.out.println("Screen " + name + ": " + out);
  }

  /**
   * Lets the walk run as a plain Java program; failures print their traces to stderr, and the exit
   * status is 0 only when the run succeeded.
   */
  public static void main(String[] args) {
    Result result = JUnitCore.runClasses(LaunchApp.class);
    result.getFailures().forEach(f -> System.err.println(f.getTrace()));
    System.exit(result.wasSuccessful() ? 0 : 1);
  }
}
