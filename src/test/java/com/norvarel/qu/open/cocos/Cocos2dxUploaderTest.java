/*
 * Drives Cocos2dxUploader through its static entry points, as game code would. A Robolectric
 * shadow of its native callbacks records what it reports. Each test starts a game, creates an
 * uploader and queues tasks, then waits until the shadow has seen the expected number of finish
 * calls. It then checks codes, bytes on disk, the last progress numbers and what the server
 * received. The shadow's lists are static and shared across tests, so they are cleared before each
 * one.
 */
package com.norvarel.qu.open.cocos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.lib.Cocos2dxUploader;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The uploader as a running game's native code drives it; the shadow is the native side that
 * hears progress and completion.
 */
@Config(instrumentedPackages = "org.cocos2dx.lib", shadows = Cocos2dxUploaderTest.NativeSide.class)
public class Cocos2dxUploaderTest extends CocosAppTest {

  private static final String FILES = "http://127.0.0.1:18080/cocos/files/";

  @Implements(Cocos2dxUploader.class)
  public static class NativeSide {
    /**
     * Each entry holds task id, code, error text and response bytes, in that order, and the tests
     * index by those positions.
     */
    static final List<Object[]> finished = new ArrayList<>();
    /**
     * Each entry holds task id, bytes so far and total bytes. Index and speed are not kept.
     */
    static final List<long[]> progress = new ArrayList<>();

    @Implementation
    protected void nativeOnFinish(int index, int taskId, int code, String error, byte[] data) {
      finished.add(new Object[]{taskId, code, error, data});
    }

    @Implementation
    protected void nativeOnProgress(int index, int taskId, long current, long total, long speed) {
      progress.add(new long[]{taskId, current, total});
    }
  }

  @Before
  public void clearNative() {
    NativeSide.finished.clear();
    NativeSide.progress.clear();
  }

  @Test
  public void gameDownloadsWithResumeAndUploadsAFile() throws Exception {
    CocosRuntimeActivity activity = runGame("g1001").get();
    byte[] served = Files.readAllBytes(new File("stubs/server/data/cocos/files/level-pack.bin").toPath());
    File target = new File(activity.getFilesDir(), "levels/level-pack.bin");
    target.getParentFile().mkdirs();
    // A partial file holding the first 5000 served bytes sits at the target path plus the .tmp
    // suffix given to createUploader. A resuming download can continue from it.
    Files.write(new File(target.getPath() + ".tmp").toPath(), Arrays.copyOf(served, 5000));

    Cocos2dxUploader uploader = Cocos2dxUploader.createUploader(1, 10, ".tmp", 2);
    // Resuming is switched on for the test server's host.
    Cocos2dxUploader.setResumingSupport("127.0.0.1", true);
    // Task 1 downloads into target, with empty header, field-name, file-path and final arrays.
    Cocos2dxUploader.createTask(uploader, 1, FILES + "level-pack.bin", target.getPath(), new String[0], "", "", new String[0]);
    waitFor("download", () -> NativeSide.finished.size() == 1);
    // Code 0 means success. The finished file must equal the served bytes even though the first
    // 5000 came from the partial file. The last progress entry must give the full length as both
    // current and total.
    assertEquals(0, NativeSide.finished.get(0)[1]);
    assertArrayEquals(served, Files.readAllBytes(target.toPath()));
    long[] last = NativeSide.progress.get(NativeSide.progress.size() - 1);
    assertEquals(served.length, last[1]);
    assertEquals(served.length, last[2]);

    File score = new File(activity.getFilesDir(), "score.json");
    Files.write(score.toPath(), "{\"score\":42}".getBytes(StandardCharsets.UTF_8));
    // Task 2 posts score.json under the name record with one header, given as a flat name, value
    // array.
    Cocos2dxUploader.createTask(uploader, 2, "http://127.0.0.1:18080/cocos/upload", "",
        new String[]{"X-Game", "g1001"}, "record", score.getPath(), new String[0]);
    waitFor("upload", () -> NativeSide.finished.size() == 2);
    assertEquals(0, NativeSide.finished.get(1)[1]);
    // The server's JSON reply counts one form field, and it keeps the raw upload under record for
    // the next check.
    assertTrue(new String((byte[]) NativeSide.finished.get(1)[3], StandardCharsets.UTF_8).contains("\"fields\":1"));
    assertEquals("{\"score\":42}", new String(server.cocos().getUpload("record"), StandardCharsets.UTF_8));
  }

  @Test
  public void downloadWithoutResumeStartsOverAPartialFile() throws Exception {
    CocosRuntimeActivity activity = runGame("g1001").get();
    byte[] served = Files.readAllBytes(new File("stubs/server/data/cocos/files/level-pack.bin").toPath());
    File target = new File(activity.getFilesDir(), "level-pack.bin");
    // With resuming off, this 3000-byte partial file must be ignored. The download starts over,
    // and the result still equals the served file.
    Files.write(new File(target.getPath() + ".tmp").toPath(), Arrays.copyOf(served, 3000));

    Cocos2dxUploader uploader = Cocos2dxUploader.createUploader(3, 10, ".tmp", 1);
    Cocos2dxUploader.setResumingSupport("127.0.0.1", false);
    Cocos2dxUploader.createTask(uploader, 1, FILES + "level-pack.bin", target.getPath(), new String[0], "", "", new String[0]);
    waitFor("download", () -> NativeSide.finished.size() == 1);
    assertArrayEquals(served, Files.readAllBytes(target.toPath()));
    long[] last = NativeSide.progress.get(NativeSide.progress.size() - 1);
    assertEquals(served.length, last[1]);
    assertEquals(served.length, last[2]);
  }

  @Test
  public void taskThatCannotStartFreesItsSlot() throws Exception {
    CocosRuntimeActivity activity = runGame("g1001").get();
    Cocos2dxUploader uploader = Cocos2dxUploader.createUploader(2, 10, ".tmp", 1);
    String target = new File(activity.getFilesDir(), "a.bin").getPath();
    Cocos2dxUploader.createTask(uploader, 1, "not a url", target, new String[0], "", "", new String[0]);
    // The first task's URL cannot be turned into a request, so it finishes at once with that error
    // text. The second task must still run and finish with code 0, so the failed task cannot keep
    // holding a slot.
    Cocos2dxUploader.createTask(uploader, 2, FILES + "level-pack.bin", target, new String[0], "", "", new String[0]);
    waitFor("both finished", () -> NativeSide.finished.size() == 2);
    assertEquals("Can't create UploadTask for not a url", NativeSide.finished.get(0)[2]);
    assertEquals(2, NativeSide.finished.get(1)[0]);
    assertEquals(0, NativeSide.finished.get(1)[1]);
  }
}
