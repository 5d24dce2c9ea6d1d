package com.norvarel.game.words.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.norvarel.framework.core.utils.NameValueUtils;
import com.norvarel.framework.router.Router;
import com.norvarel.game.words.request.GameRequest;
import com.norvarel.game.words.ui.WebViewActivity;
import com.norvarel.qu.open.Const;

/**
 * Reports the launch to the server and opens the home page; opens the pages a url names.
 */
public class ReportHelper {

  public static void report(Context context) {
    GameRequest.post(context, "/report/launch", NameValueUtils.init().append("page", "/Game/MainActivity"),
        Object.class, null);
    Router.build("/Game/MainActivity").go(context);
  }

  /**
   * The url as an in-app web page.
   */
  public static void openUrl(Context context, String url) {
    if (context == null || TextUtils.isEmpty(url)) {
      return;
    }
    Intent intent = new Intent(context, WebViewActivity.class).putExtra(Const.WEBVIEW_URL, url);
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }

  /**
   * The url in the phone's browser.
   */
  public static void openExternalUrl(Context context, String url) {
    if (context == null || TextUtils.isEmpty(url)) {
      return;
    }
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }

  /**
   * The url as an in-app web page whose result comes back to the activity under requestCode (its
   * lower 16 bits: a FragmentActivity refuses larger codes).
   */
  public static void openUrlWithCode(Context context, String url, int requestCode) {
    if (!(context instanceof Activity)) {
      openUrl(context, url);
      return;
    }
    if (TextUtils.isEmpty(url)) {
      return;
    }
    ((Activity) context).startActivityForResult(
        new Intent(context, WebViewActivity.class).putExtra(Const.WEBVIEW_URL, url), requestCode & 0xffff);
  }
}
