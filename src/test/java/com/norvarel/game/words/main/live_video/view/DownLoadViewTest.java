/*
 * Tests DownLoadView against the stub game server reached through the inherited server field.
 * panel() puts a bound, report-ready view into a fresh activity. The tests then drive
 * startAction() down one of two paths: a download that ends in an install intent and a
 * package-added broadcast, or a direct launch of a game that is already installed. events() reads
 * back what the server recorded and requires each event to carry the task sign given to
 * ReportData, so every report check also checks that sign.
 */
package com.norvarel.game.words.main.live_video.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.norvarel.framework.core.utils.ApkUtils;
import com.norvarel.game.words.AppTest;
import com.norvarel.game.words.R;
import com.norvarel.game.words.main.live_video.downloader.DownloadHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownLoadViewTest extends AppTest {

  private static final String PKG = "com.norvarel.game.fishing";
  private static final String URL = "http://127.0.0.1:18080/apk/fishing.apk";

  /**
   * Builds a new activity on each call, so no view state carries over between tests. The last
   * argument to bindAppInfo is the title text asserted in the first test, and "sign-9" is the sign
   * that events() demands.
   */
  private DownLoadView panel() {
    FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    DownLoadView view = new DownLoadView(activity);
    activity.setContentView(view);
    view.bindAppInfo(PKG, "", "捕鱼达人", "海底捕鱼休闲", URL, "视频里的游戏");
    view.setReportData(new DownLoadView.ReportData("video", "feed", "Game/shortvideo", "t1", "", PKG, "sign-9", URL,
        false, false));
    return view;
  }

  /**
   * Asserts inside the loop, so any recorded event with a different or missing task_sign fails the
   * caller at once.
   */
  private List<String> events() {
    List<String> names = new ArrayList<>();
    for (Map<String, String> event : server.getGameEvents()) {
      assertEquals("sign-9", event.get("task_sign"));
      names.add(event.get("event"));
    }
    return names;
  }

  @Test
  public void panelDownloadsShowsProgressInstallsAndReportsInstalled() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    DownLoadView view = panel();
    assertEquals("视频里的游戏", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
    view.startAction();
    assertEquals(View.VISIBLE, view.findViewById(R.id.pb_download_progressbar).getVisibility());

    // The download runs off the main thread. Waiting for the install intent means the file has
    // been fully written, which is why progress already reads 100% on the next lines.
    waitFor("install intent", () -> shadowOf(app).peekNextStartedActivity() != null);
    Intent install = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals(ApkUtils.MIME_APK, install.getType());
    assertEquals("正在下载100.00%", ((TextView) view.findViewById(R.id.tv_download_progress_value)).getText().toString());
    assertEquals(View.VISIBLE, view.findViewById(R.id.bt_download_complete).getVisibility());
    // Compares the byte count of the served stub APK with the file at DownloadHelper's path for
    // this URL, so a short download fails here.
    assertEquals(Files.size(new File("stubs/server/data/apk/fishing.apk").toPath()),
        new File(DownloadHelper.getApkPath(app, URL)).length());
    waitFor("download reports", () -> events().size() == 3);
    // sent one after another, each on its own call: they may arrive in any order
    assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("download_start", "download_complete", "install_start")),
        new java.util.HashSet<>(events()));

    PackageInfo info = new PackageInfo();
    info.packageName = PKG;
    // The package is registered with the package manager before the broadcast, so any check made
    // on receipt finds it installed.
    shadowOf(app.getPackageManager()).installPackage(info);
    app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
    waitFor("installed event", () -> events().contains("installed"));
    // Once the installed event is reported, the finish button's label changes to the open label.
    assertEquals("打开", ((TextView) view.findViewById(R.id.bt_download_complete)).getText().toString());
  }

  @Test
  public void installedGameIsOpenedInsteadOfDownloaded() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // The game is on the device before the panel exists, so startAction() should launch it rather
    // than download.
    installDownloadedGame(URL, "fishing.apk", PKG);

    DownLoadView view = panel();
    view.startAction();
    // Runs the posted main-thread work so that the launch intent has been started before it is
    // read.
    shadowOf(Looper.getMainLooper()).idle();
    Intent opened = shadowOf(app).getNextStartedActivity();
    assertEquals(PKG, opened.getComponent().getPackageName());
    // No download or install reports at all on this path.
    assertTrue(events().isEmpty());
  }
}
