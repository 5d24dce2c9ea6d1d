/*
 * Opens DownloaderActivity through its router path and works its three tabs (downloading,
 * completed, free). It covers paging and refresh, empty views, back, a full download with the
 * install intent and the move to the completed tab, and the switch to "打开" once installed. It also
 * covers failure, a null server entry, scrolling during refresh, and launching an installed game.
 * Pages are found by the "typeKey" argument of each fragment. Rows are found by name after forcing
 * a layout. Tests that watch the completed tab wait for its first, empty answer first, so that
 * answer cannot overwrite rows added later.
 */
package com.norvarel.game.words.main.live_video.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvarel.framework.core.utils.ApkUtils;
import com.norvarel.framework.router.Router;
import com.norvarel.game.words.AppTest;
import com.norvarel.game.words.R;
import com.norvarel.game.common.widget.GcuToolbarView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class DownloaderActivityTest extends AppTest {

  /**
   * Checks that the route builds an intent for DownloaderActivity, then launches the activity with
   * that same intent. It returns once the first tab holds its first page of five.
   */
  private DownloaderActivity open() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    assertTrue(Router.build("/Game/DownloaderActivity").go(app));
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals(DownloaderActivity.class.getName(), started.getComponent().getClassName());
    DownloaderActivity activity = Robolectric.buildActivity(DownloaderActivity.class, started).setup().get();
    waitFor("first page", () -> rows(activity, 0).getAdapter().getItemCount() == 5);
    return activity;
  }

  /**
   * Tab index i maps to typeKey i + 1. Returns null until that tab's fragment exists or while it
   * has no view.
   */
  private static View page(DownloaderActivity activity, int index) {
    Fragment fragment = activity.getSupportFragmentManager().getFragments().stream()
        .filter(f -> f.getArguments() != null && f.getArguments().getInt("typeKey") == index + 1)
        .findFirst().orElse(null);
    return fragment == null ? null : fragment.getView();
  }

  private static RecyclerView rows(DownloaderActivity activity, int index) {
    return page(activity, index).findViewById(R.id.video_detail_recyclerview);
  }

  /**
   * Forces a 720x4000 measure and layout so the RecyclerView binds rows as children, then matches
   * by name. Only children are searched, so a row beyond that height yields null.
   */
  private static View row(RecyclerView list, String name) {
    list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 720, 4000);
    for (int i = 0; i < list.getChildCount(); i++) {
      View child = list.getChildAt(i);
      if (name.equals(((TextView) child.findViewById(R.id.tv_download_name)).getText().toString())) {
        return child;
      }
    }
    return null;
  }

  /** Waits until 下载完成's first page has answered with no entry, so its empty view shows. */
  private static void waitForEmptyCompletedTab(DownloaderActivity activity) throws Exception {
    // img_bg only becomes visible once the completed tab has answered with no entries, so its
    // first load is settled.
    waitFor("empty completed tab", () -> page(activity, 1) != null
        && page(activity, 1).findViewById(R.id.img_bg).getVisibility() == View.VISIBLE);
  }

  private static void select(DownloaderActivity activity, int tab) {
    ((android.support.v4.view.ViewPager) activity.findViewById(R.id.view_viewpager)).setCurrentItem(tab, false);
    // Runs all work queued by the page change, including lazy page creation.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void routeOpensManagerWithTabsListsPagesAndEmptyTab() throws Exception {
    DownloaderActivity activity = open();
    TabLayout tabs = activity.findViewById(R.id.view_tablayout);
    String[] titles = new String[tabs.getTabCount()];
    for (int i = 0; i < titles.length; i++) {
      titles[i] = String.valueOf(tabs.getTabAt(i).getText());
    }
    assertArrayEquals(new String[] {"正在下载", "下载完成", "免下载"}, titles);
    assertEquals("星空农场", ((TextView) row(rows(activity, 0), "星空农场").findViewById(R.id.tv_download_name)).getText());

    SmartRefreshLayout refresh = page(activity, 0).findViewById(R.id.view_refresh_layout);
    refresh.autoLoadMore();
    // The second page adds two entries: 5 → 7.
    waitFor("second page", () -> rows(activity, 0).getAdapter().getItemCount() == 7);
    refresh.autoRefresh();
    // A refresh drops back to the first page only.
    waitFor("refreshed first page", () -> rows(activity, 0).getAdapter().getItemCount() == 5);

    // nothing downloaded yet: 下载完成 is empty
    waitForEmptyCompletedTab(activity);
    assertEquals(View.VISIBLE, page(activity, 1).findViewById(R.id.tv_bg).getVisibility());
    // The downloading tab has rows, so its empty image stays hidden.
    assertEquals(View.GONE, page(activity, 0).findViewById(R.id.img_bg).getVisibility());

    select(activity, 2);
    waitFor("free games", () -> page(activity, 2) != null && rows(activity, 2).getAdapter().getItemCount() == 2);
    // Free games have no download control.
    assertEquals(View.GONE, row(rows(activity, 2), "跳一跳").findViewById(R.id.view_download_item).getVisibility());

    GcuToolbarView toolbar = activity.findViewById(R.id.view_title_bar);
    ((ViewGroup) toolbar).getChildAt(0).performClick();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void tappingRowDownloadsInstallsMovesItToCompletedAndShowsOpenOnceInstalled() throws Exception {
    DownloaderActivity activity = open();
    Application app = RuntimeEnvironment.getApplication();
    // 下载完成 has loaded its (empty) first page, so that answer can't replace the row added below
    waitForEmptyCompletedTab(activity);
    View row = row(rows(activity, 0), "星空农场");
    row.findViewById(R.id.view_download_item).performClick();

    // Peeking leaves the intent queued. The next line consumes it.
    waitFor("install intent", () -> {
      Intent next = shadowOf(app).peekNextStartedActivity();
      return next != null && Intent.ACTION_VIEW.equals(next.getAction());
    });
    Intent install = shadowOf(app).getNextStartedActivity();
    assertEquals(ApkUtils.MIME_APK, install.getType());
    File apk = new File(DownloadHelper.getApkPath(app, "http://127.0.0.1:18080/apk/starfarm.apk"));
    assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/apk/starfarm.apk").toPath()),
        Files.readAllBytes(apk.toPath()));
    // The row's bar reads 100 while it is still held, even after it left the list.
    assertEquals(100, ((ProgressBar) row.findViewById(R.id.pb_download_progressbar)).getProgress());

    // the row left 正在下载 and heads 下载完成
    assertEquals(4, rows(activity, 0).getAdapter().getItemCount());
    assertEquals(null, row(rows(activity, 0), "星空农场"));
    waitFor("completed row", () -> rows(activity, 1).getAdapter().getItemCount() == 1);
    View done = row(rows(activity, 1), "星空农场");
    assertEquals("安装", ((TextView) done.findViewById(R.id.tv_download_action)).getText().toString());
    assertEquals(View.GONE, page(activity, 1).findViewById(R.id.img_bg).getVisibility());

    // the server lists it as completed too
    SmartRefreshLayout refresh = page(activity, 1).findViewById(R.id.view_refresh_layout);
    refresh.autoRefresh();
    // pulled again while the server's list has not caught up with the report yet
    waitFor("server completed list", () -> {
      if (rows(activity, 1).getAdapter().getItemCount() == 1 && row(rows(activity, 1), "星空农场") != null) {
        return true;
      }
      refresh.autoRefresh(); // does nothing while a refresh runs
      return false;
    });

    PackageInfo info = new PackageInfo();
    info.packageName = "com.norvarel.game.starfarm";
    shadowOf(app.getPackageManager()).installPackage(info);
    // Registering the package and broadcasting ACTION_PACKAGE_ADDED is what flips the action label
    // from "安装" to "打开".
    app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.norvarel.game.starfarm")));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("打开", ((TextView) row(rows(activity, 1), "星空农场").findViewById(R.id.tv_download_action))
        .getText().toString());
  }

  @Test
  public void failingDownloadToastsAndLeavesRowAtStart() throws Exception {
    DownloaderActivity activity = open();
    Application app = RuntimeEnvironment.getApplication();
    SmartRefreshLayout refresh = page(activity, 0).findViewById(R.id.view_refresh_layout);
    refresh.autoLoadMore();
    waitFor("second page", () -> rows(activity, 0).getAdapter().getItemCount() == 7);
    View row = row(rows(activity, 0), "远古英雄");
    assertNotNull(row);
    row.findViewById(R.id.view_download_item).performClick();

    String url = "http://127.0.0.1:18080/apk/oldhero.apk";
    waitFor("error toast", () -> "下载失败了，晚点再试吧~".equals(ShadowToast.getTextOfLatestToast()));
    // The failed state can be read through a new Downloader.
    assertEquals(DownloadMaper.DownloaderState.Fail, new Downloader().getState(url));
    assertEquals(0, ((ProgressBar) row.findViewById(R.id.pb_download_progressbar)).getProgress());
    assertFalse(DownloadHelper.isDownloaded(DownloadHelper.getApkPath(app, url)));
    // A failed row stays in the downloading tab: still 7.
    assertEquals(7, rows(activity, 0).getAdapter().getItemCount());
    // No install intent followed the failure.
    assertEquals(null, shadowOf(app).getNextStartedActivity());
  }

  @Test
  public void scrollingWhileAPullDownLoadsKeepsTheListInStep() throws Exception {
    DownloaderActivity activity = open();
    RecyclerView list = rows(activity, 0);
    // a short list: the lower rows are out of view
    list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 720, 100);
    ((SmartRefreshLayout) page(activity, 0).findViewById(R.id.view_refresh_layout)).autoRefresh();
    list.scrollBy(0, 200);
    waitFor("first page again", () -> list.getAdapter().getItemCount() == 5);
  }

  @Test
  public void nullEntriesGetNoRowAndLeaveTheOtherRowsInStep() throws Exception {
    // Adds a null entry to the server's lists.
    server.addNullDownload();
    DownloaderActivity activity = open();
    ((SmartRefreshLayout) page(activity, 0).findViewById(R.id.view_refresh_layout)).autoLoadMore();
    // The null entry adds no row: the count is the same 7 as without it.
    waitFor("second page", () -> rows(activity, 0).getAdapter().getItemCount() == 7);
    // 下载完成 holds only the null entry: it shows as empty
    waitForEmptyCompletedTab(activity);

    row(rows(activity, 0), "星空农场").findViewById(R.id.view_download_item).performClick();
    waitFor("completed row", () -> rows(activity, 1).getAdapter().getItemCount() == 1);
    assertEquals(View.GONE, page(activity, 1).findViewById(R.id.img_bg).getVisibility());
  }

  @Test
  public void tappingADownloadedRowOfAnInstalledGameOpensIt() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    String pkg = "com.norvarel.game.starfarm";
    installDownloadedGame("http://127.0.0.1:18080/apk/starfarm.apk", "starfarm.apk", pkg);

    DownloaderActivity activity = open();
    row(rows(activity, 0), "星空农场").findViewById(R.id.view_download_item).performClick();
    // The launched activity belongs to the installed package.
    assertEquals(pkg, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
  }
}
