/*
 * Drives Downloader directly through a recording callback. A partial ".tmp" file is continued
 * rather than restarted, and a second caller for the same URL joins the running task. States end
 * as Success or Unknown, and a listener removed by owner id hears nothing later. It also checks
 * that InstallChecker.watch refuses an empty package name and a package that is already installed.
 * Callbacks are matched to callers by getOwnerId.
 */
package com.norvarel.game.words.main.live_video.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.norvarel.game.words.AppTest;
import com.norvarel.game.words.ascribe.GetFailedException;
import com.norvarel.game.words.ascribe.InstallChecker;
import com.norvarel.game.words.ascribe.InstalledException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DownloaderTest extends AppTest {

  /**
   * Logs callback names in call order. Progress is left out of the list, and only the first
   * current value is kept.
   */
  private static class Recorder implements Downloader.DownloadCallback {
    final List<String> calls = new ArrayList<>();
    long firstProgress = -1;
    final long owner;

    Recorder(long owner) {
      this.owner = owner;
    }

    @Override public void onStart(String path, int code, String url) { calls.add("start"); }
    @Override public void onProgress(long current, long total, int code, String url) {
      if (firstProgress < 0) {
        firstProgress = current;
      }
    }
    @Override public void onError(Throwable e, int code, String url) { calls.add("error"); }
    @Override public void onComplete(String path, int code, String url) { calls.add("complete"); }
    @Override public void onPause(int code, String url) { calls.add("pause"); }
    @Override public void onTaskAdded(int code, String url) { calls.add("added"); }
    @Override public void onResume(int code, String url) { calls.add("resume"); }
    @Override public long getOwnerId() { return owner; }
  }

  @Test
  public void partFileIsContinuedAndASecondCallerJoinsTheRunningTask() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    String url = "http://127.0.0.1:18080/apk/tankwar.apk";
    byte[] source = Files.readAllBytes(new File("stubs/server/data/apk/tankwar.apk").toPath());
    // The partial file is the final APK path plus ".tmp", seeded with the source's first 20000
    // bytes.
    File part = new File(DownloadHelper.getApkPath(app, url) + ".tmp");
    part.getParentFile().mkdirs();
    Files.write(part.toPath(), Arrays.copyOf(source, 20000));

    Recorder first = new Recorder(1);
    Recorder second = new Recorder(2);
    Downloader downloader = new Downloader();
    downloader.download(app, url, 1, true, first);
    // Same URL while the first task runs: this caller must join it, not start another.
    downloader.download(app, url, 1, true, second);
    waitFor("download", () -> first.calls.contains("complete"));

    // The first caller sees its task start and resume from the part file. The joiner sees only
    // "added" and the shared completion.
    assertEquals(Arrays.asList("start", "resume", "complete"), first.calls);
    assertEquals(Arrays.asList("added", "complete"), second.calls);
    // The first progress report is already past 20000, so the existing bytes were kept rather than
    // fetched again.
    assertTrue(first.firstProgress > 20000);
    assertArrayEquals(source, Files.readAllBytes(new File(DownloadHelper.getApkPath(app, url)).toPath()));
    // The part file is removed once the final file is complete.
    assertFalse(part.exists());
    assertEquals(DownloadMaper.DownloaderState.Success, downloader.getState(url));
    // A URL never downloaded reports Unknown.
    assertEquals(DownloadMaper.DownloaderState.Unknown, downloader.getState(url + "?never"));

    // a removed owner hears nothing of the next run
    downloader.removeListener(2);
    // A second run with the flag false adds two more calls for owner 1, taking its list from 3 to
    // 5 entries.
    downloader.download(app, url, 1, false, first);
    waitFor("second run", () -> first.calls.size() == 5);
    assertEquals(Arrays.asList("added", "complete"), second.calls);
  }

  @Test
  public void installWatchRefusesNoPackageAndInstalledPackage() throws Exception {
    try {
      // An empty package name is refused with GetFailedException. An installed package is refused
      // with InstalledException.
      InstallChecker.watch("", null);
      fail();
    } catch (GetFailedException expected) {
    }
    PackageInfo info = new PackageInfo();
    info.packageName = "com.norvarel.game.chess";
    Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    try {
      InstallChecker.watch("com.norvarel.game.chess", null);
      fail();
    } catch (InstalledException expected) {
    }
  }
}
