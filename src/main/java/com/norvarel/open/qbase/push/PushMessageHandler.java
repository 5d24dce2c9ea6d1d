/*
 * The arrival and click paths both parse message text through json(), which returns null for
 * anything that is not a JSON object. Each field then falls back step by step to other sources.
 */
package com.norvarel.open.qbase.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.brinotia.innotechpush.BrinotiaPushManager;
import com.brinotia.innotechpush.HWInternalActivity;
import com.brinotia.innotechpush.bean.BrinotiaMessage;
import com.brinotia.innotechpush.report.PushReporter;
import com.norvarel.framework.router.Router;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's push listener. An arrived message is shown as a notification (title, text, icon
 * BrinotiaPushManager.notificationIcon) whose click goes through HWInternalActivity; a clicked
 * message opens the route its "url" names (in its custom parameters or its JSON content), or the
 * app when it names none; the push guid goes to the server as this user's "guid" token.
 */
public class PushMessageHandler implements BrinotiaPushManager.PushListener {

  static final String CHANNEL = "push";

  /**
   * Incremented for each notification and used as both the notification id and the PendingIntent
   * request code. This keeps notifications from replacing each other and lets each keep its own
   * click extra. It is not persisted, so it restarts at 1 in a new process.
   */
  private static int nextId = 1;

  @Override
  public void onNotificationMessageArrived(Context context, BrinotiaMessage message) {
    JSONObject json = json(message.getContent());
    // The title falls back to the JSON "title". The text falls back to the description, then the
    // JSON "content", then the raw content. For example, an empty title and description with
    // content {"title":"Hi","content":"Go"} show "Hi" and "Go".
    String title = !TextUtils.isEmpty(message.getTitle()) ? message.getTitle()
        : json != null ? json.optString("title") : "";
    String text = !TextUtils.isEmpty(message.getDescription()) ? message.getDescription()
        : json != null ? json.optString("content") : message.getContent();
    // A title that is empty from both sources becomes the app's label.
    if (TextUtils.isEmpty(title)) {
      title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Channels are required from Android O onward. Calling this again with an existing channel
      // id leaves that channel in place.
      manager.createNotificationChannel(new NotificationChannel(CHANNEL, "推送消息", NotificationManager.IMPORTANCE_DEFAULT));
    }
    int id = nextId++;
    Intent click = new Intent(context, HWInternalActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        .putExtra(json != null ? "ext" : "extra", message.getContent());
    // FLAG_IMMUTABLE is added only from Android M, the level where it exists.
    int flags = PendingIntent.FLAG_UPDATE_CURRENT
        | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
    int icon = BrinotiaPushManager.notificationIcon != 0 ? BrinotiaPushManager.notificationIcon
        : context.getApplicationInfo().icon;
    manager.notify(id, new NotificationCompat.Builder(context, CHANNEL)
        .setSmallIcon(icon)
        .setContentTitle(title)
        .setContentText(text)
        .setAutoCancel(true)
        .setContentIntent(PendingIntent.getActivity(context, id, click, flags))
        .build());
  }

  @Override
  public void onNotificationMessageClicked(Context context, BrinotiaMessage message) {
    // The custom parameters are searched before the content. optString returns an empty string for
    // a missing "url", which counts as no url.
    String url = url(json(message.getCustom()));
    if (TextUtils.isEmpty(url)) {
      url = url(json(message.getContent()));
    }
    // A url that the router fails to open falls through to launching the app.
    if (!TextUtils.isEmpty(url) && Router.build(url).go(context)) {
      return;
    }
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    if (launch != null) {
      context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
  }

  @Override
  public void onReceiveGuid(Context context, String guid) {
    if (!TextUtils.isEmpty(guid)) {
      PushReporter.reportToken(context, "guid", guid);
    }
  }

  private static String url(JSONObject json) {
    return json != null ? json.optString("url") : null;
  }

  private static JSONObject json(String text) {
    // Null, blank or non-object text such as [1] returns null without parsing. Leading whitespace
    // before the brace is accepted.
    if (text == null || !text.trim().startsWith("{")) {
      return null;
    }
    try {
      return new JSONObject(text);
    } catch (JSONException e) {
      return null;
    }
  }
}
