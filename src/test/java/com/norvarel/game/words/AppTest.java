package com.norvarel.game.words;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norvarel.stub.server.BackendServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Base of the app's tests: the backend replacement runs on loopback, fresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

  protected BackendServer server;

  @Before
  public void startServer() throws Exception {
    server = BackendServer.start();
  }

  /**
   * Runs the main looper until the condition holds (the app's calls answer on other threads).
   */
  public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 10000;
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
}
