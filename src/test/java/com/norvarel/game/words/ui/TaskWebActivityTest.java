/*
 * Opens each of the two task web activities with the same URL and runs it through its full
 * lifecycle. For each, it checks that a page_show timer keyed by page name and URL exists. It also
 * checks that, after a flush, a stay_time report with action show and zero use time reaches the
 * server.
 */
package com.norvarel.game.words.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.norvarel.game.common.stats.GameStatsCache;
import com.norvarel.game.words.AppTest;
import com.norvarel.qu.open.Const;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

public class TaskWebActivityTest extends AppTest {

  /**
   * Returns the first stay_time report for the page, or null until the server has one.
   */
  private Map<String, Object> stayTime(String page) {
    for (Map<String, Object> report : server.getStatsReports()) {
      if (page.equals(report.get("page")) && "stay_time".equals(report.get("event"))) {
        return report;
      }
    }
    return null;
  }

  @Test
  public void taskPagesReportShowAndStayTime() throws Exception {
    String url = "http://127.0.0.1:18080/pages/task.html?task=sign";
    for (Class<? extends Activity> cls : new Class[] {TaskWebActivity.class, TaskX5WebActivity.class}) {
      // Each activity class reports under its own page name.
      String page = cls == TaskWebActivity.class ? "/Task/WebViewActivity" : "/Task/X5WebViewActivity";
      Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra(Const.WEBVIEW_URL, url);
      Robolectric.buildActivity(cls, intent).setup().pause().stop().destroy();
      assertTrue(GameStatsCache.getTimes().containsKey(page + "/page_show/" + url));
      // Reports from the first pass stay on the server, so the second pass matches only on its own
      // page name.
      GameStatsCache.flush();
      waitFor("stay time of " + page, () -> stayTime(page) != null);
      assertEquals("show", stayTime(page).get("action"));
      assertEquals(0.0, stayTime(page).get("use_time"));
    }
  }
}
