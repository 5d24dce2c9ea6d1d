/*
 * Runtime web activity for task pages that reports page show and hide with the intent's URL to
 * PageTracker. It pairs AppLog resume and pause calls with the activity lifecycle. On destroy it
 * reports how long the activity lived, in whole seconds, measured from onCreate.
 */
package com.norvarel.game.words.ui;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.norvarel.game.common.util.PageTracker;
import com.norvarel.qu.open.Const;
import com.norvarel.qu.open.single.activity.QRuntimeWebActivity;
import com.ss.android.common.applog.AppLog;

import java.util.HashMap;

public class TaskWebActivity extends QRuntimeWebActivity {

  private String url;
  private long startTime;


  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The URL comes from the launch intent and may be null if the extra is absent.
    url = getIntent().getStringExtra(Const.WEBVIEW_URL);
    startTime = SystemClock.elapsedRealtime();
  }

  @Override
  protected void onResume() {
    super.onResume();
    PageTracker.onPageShow("/Task/WebViewActivity", url);
    // AppLog.onResume runs on every resume and is paired with AppLog.onPause on every pause.
    AppLog.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    PageTracker.onPageHide("/Task/WebViewActivity", url);
    // Matches the AppLog.onResume call in onResume.
    AppLog.onPause(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // startTime is zero only if onCreate never ran, and then no stay time is sent.
    if (startTime > 0) {
      // Rounded to whole seconds: 3,499 ms gives 3 and 3,500 ms gives 4.
      int useTime = Math.round((SystemClock.elapsedRealtime() - startTime) * 1.0f / 1000);
      HashMap<String, Object> extraData = new HashMap(8);
      extraData.put("use_time", useTime);
      PageTracker.reportEvent("/Task/WebViewActivity", "stay_time", "show", extraData);
    }
  }
}
