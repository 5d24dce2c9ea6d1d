package com.norvarel.qu.open.single;

import android.content.Intent;
import android.os.Bundle;

import com.norvarel.framework.core.common.App;
import com.norvarel.qu.open.Const;
import com.norvarel.qu.open.single.activity.QRuntimeWebActivity;

/**
 * Opens H5 mini-games and web pages in the container, each as a new task.
 */
public class QRuntime {

  private static final QRuntime INSTANCE = new QRuntime();

  public static QRuntime getInstance() {
    return INSTANCE;
  }

  /**
   * The H5 game {@code appId}; its page is the "url" of {@code extras}. Loading screen and menu
   * show unless the extras say otherwise.
   */
  public void openGame(String appId, String source, Bundle extras) {
    Bundle options = new Bundle();
    options.putString("show_loading", "1");
    options.putString("show_menu", "1");
    if (extras != null) {
      options.putAll(extras);
    }
    options.putString("app_id", appId);
    options.putString("source", source);
    openUrl(options.getString("url"), options);
  }

  public void openUrl(String url, Bundle extras) {
    Intent intent = new Intent(App.get(), QRuntimeWebActivity.class);
    if (extras != null) {
      intent.putExtras(extras);
    }
    intent.putExtra(Const.WEBVIEW_URL, url);
    intent.putExtra("task_id", String.valueOf(System.currentTimeMillis()));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    App.get().startActivity(intent);
  }
}
