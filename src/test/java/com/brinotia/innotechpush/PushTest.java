/*
 * Runs the push layer end to end in Robolectric against the backend replacement from AppTest.
 * Vendor registrations must put tokens into the server's push_tokens, codes into push_reports, and
 * prefixed tokens into the Getui message manager. Incoming messages must become notifications, and
 * clicks must reach LauncherActivity and record task states. The helpers send broadcasts and idle
 * the main looper so receivers run, then read server data back. Server effects land from other
 * threads, so tests check them through waitFor rather than at once.
 */
package com.brinotia.innotechpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.brinotia.innotechpush.sdk.PushMessage;
import com.brinotia.innotechpush.service.HuaweiMessageService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.igexin.assist.MessageBean;
import com.igexin.assist.action.MessageManger;
import com.meizu.cloud.pushsdk.PushManager;
import com.norvarel.framework.core.utils.NameValueUtils;
import com.norvarel.game.words.AppTest;
import com.norvarel.game.words.R;
import com.norvarel.game.words.launcher.LauncherActivity;
import com.norvarel.game.words.request.ApiCallback;
import com.norvarel.game.words.request.ApiResponse;
import com.norvarel.game.words.request.GameApiException;
import com.norvarel.game.words.request.GameRequest;
import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.qbase.account.AccountHelper;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

/**
 * AppTest gives each test a fresh server, EventBus and FileProvider cache, plus signIn and
 * waitFor.
 */
public class PushTest extends AppTest {

  private Application app;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // A static field set before each test; the Huawei message test compares the notification's
    // small icon with it.
    BrinotiaPushManager.notificationIcon = R.mipmap.app_launcher_icon;
  }

  @Test
  public void signInOnHuaweiRegistersAndHandsTheTokenToServerAndGetui() throws Exception {
    // No register broadcast is sent here: with the manufacturer set to HUAWEI, launching the app
    // alone is expected to sign in and register.
    ShadowBuild.setManufacturer("HUAWEI");
    Robolectric.buildActivity(LauncherActivity.class,
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    // The token is not known in advance, so later checks compare against whatever value the server
    // stored.
    waitFor("huawei token on the server", () -> token(AccountHelper.getUserId(), "huawei") != null);

    String token = token(AccountHelper.getUserId(), "huawei");
    // Exactly one 601 report is expected; its msg must end with the stored token and carry the
    // signed-in user id.
    waitFor("601 report", () -> reports(601).size() == 1);
    assertTrue(reports(601).get(0).get("msg").getAsString().endsWith(token));
    assertEquals(AccountHelper.getUserId(), reports(601).get(0).get("user_id").getAsString());
    MessageBean handed = lastGetuiMessage();
    assertEquals("token", handed.getMessageType());
    assertEquals("HW_" + token, handed.getStringData());
  }

  @Test
  public void registerCommandsForOppoVivoMiAndMeizuRegisterWithThatVendor() throws Exception {
    // Signing in first gives the tokens a user to be stored under; the last test shows nothing is
    // stored without one.
    String userId = signIn().getUserId();

    register("oppo");
    waitFor("oppo token on the server", () -> token(userId, "oppo") != null);
    assertEquals("OP_" + token(userId, "oppo"), lastGetuiMessage().getStringData());

    register("vivo");
    // vivo needs this turn_on broadcast after register before its token reaches the server; the
    // last test shows that turn_on alone stores nothing.
    app.sendBroadcast(new Intent("com.brinotia.push.third_party.turn_on").setPackage(app.getPackageName())
        .putExtra("company", "vivo"));
    waitFor("vivo token on the server", () -> token(userId, "vivo") != null);
    waitFor("605 report", () -> reports(605).size() == 1);
    assertEquals("vivo onReceiveRegId regId:" + token(userId, "vivo"), reports(605).get(0).get("msg").getAsString());

    register("mi");
    // Mi and Meizu ids are checked by prefix only, on the local clients, not on the server.
    assertTrue(MiPushClient.getRegId(app).startsWith("mi:2882303761520000001:"));
    register("meizu");
    assertTrue(PushManager.getPushId(app).startsWith("mz:130001:"));
  }

  @Test
  public void huaweiDataMessageIsShownAndItsClickOpensItsRouteAndReportsTheTask() throws Exception {
    // The data extra is a JSON string: title and content become the notification text, url is the
    // route, and brinotia_task_id names the task whose states are reported.
    Intent message = new Intent("com.huawei.push.action.MESSAGING_EVENT")
        .putExtra("message_type", "received_message")
        .putExtra("data", "{\"title\":\"新游戏上线\",\"content\":\"快来试玩\","
            + "\"url\":\"/Game/LaunchActivity\",\"brinotia_task_id\":\"t-1\"}");
    // The notification is checked right after, without waitFor, so it must be posted during
    // startCommand.
    Robolectric.buildService(HuaweiMessageService.class, message).create().startCommand(0, 1);

    List<Notification> shown = notifications();
    assertEquals(1, shown.size());
    Notification notification = shown.get(0);
    assertEquals("新游戏上线", shadowOf(notification).getContentTitle().toString());
    assertEquals("快来试玩", shadowOf(notification).getContentText().toString());
    assertEquals(R.mipmap.app_launcher_icon, notification.getSmallIcon().getResId());

    // The click intent saved in the PendingIntent is replayed into the trampoline activity, which
    // must open the route and finish itself.
    Intent click = shadowOf(notification.contentIntent).getSavedIntent();
    HWInternalActivity trampoline = Robolectric.buildActivity(HWInternalActivity.class, click).setup().get();
    assertTrue(trampoline.isFinishing());
    assertEquals(LauncherActivity.class.getName(), nextStarted().getComponent().getClassName());
    waitFor("task states", () -> states("t-1").size() == 2);
    // the two reports are separate calls: the server may get them in either order
    assertTrue(states("t-1").toString().matches("\\[(7003,7004|7004,7003)]"));
  }

  @Test
  public void trampolineDeliversMiPushAndExtraMessagesWithoutStates() throws Exception {
    // A MiPush message in key_message, plus extra JSON holding a url, also goes through the
    // trampoline and reaches the same route.
    Bundle mi = new Bundle();
    mi.putSerializable("key_message", new MiPushMessage("标题", "描述"));
    mi.putString("extra", "{\"url\":\"/Game/LaunchActivity\"}");
    assertTrue(Robolectric.buildActivity(HWInternalActivity.class,
        new Intent(app, HWInternalActivity.class).putExtras(mi)).setup().get().isFinishing());
    assertEquals(LauncherActivity.class.getName(), nextStarted().getComponent().getClassName());

    // plain text names nothing to open: the app is opened
    Robolectric.buildActivity(HWInternalActivity.class,
        new Intent(app, HWInternalActivity.class).putExtra("extra", "你好")).setup();
    Intent opened = nextStarted();
    assertTrue(opened.hasCategory(Intent.CATEGORY_LAUNCHER));
    // The check is that no state arrives, which cannot be waited for, so a fixed pause and an idle
    // give any stray upload time to land first.
    Thread.sleep(200);
    shadowOf(Looper.getMainLooper()).idle();
    // Neither path carries a task id, so push_states must stay empty.
    assertEquals(0, server.pushData("push_states").getAsJsonObject().size());
  }

  @Test
  public void vivoNotificationClickOpensTheMessageAndUploadsTheClickState() throws Exception {
    Bundle params = new Bundle();
    params.putString("brinotia_task_id", "v-9");
    params.putString("url", "/Game/LaunchActivity");
    // The vivo click arrives as a broadcast whose method extra names the callback; params carry
    // the task id and the route.
    app.sendBroadcast(new Intent("com.vivo.pushclient.action.RECEIVE").setPackage(app.getPackageName())
        .putExtra("method", "onNotificationMessageClicked").putExtra("msg_id", 77L)
        .putExtra("title", "活动").putExtra("content", "领取奖励").putExtra("params", params));
    // Idling runs the receiver before nextStarted is read.
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(LauncherActivity.class.getName(), nextStarted().getComponent().getClassName());
    waitFor("click state", () -> states("v-9").size() == 1);
    // A vivo click is recorded as state 9004 for its task.
    assertEquals(9004, states("v-9").get(0).getAsInt());
    // The test expects the pending state record in the brinotia_push preferences to be emptied to
    // [] once the state has reached the server.
    waitFor("local record cleared", () -> "[]".equals(app.getSharedPreferences("brinotia_push",
        Context.MODE_PRIVATE).getString("message_states", "")));
  }

  @Test
  public void appReceiverTakesItsOwnAppMessagesAndTheGuid() throws Exception {
    String userId = signIn().getUserId();
    // Of the four messages, m1 and m2 carry id 1024, m3 has type getui and m4 carries id 2048;
    // only the first two may show, including m2, whose title is null.
    receive("com.brinotia.push.RECEIVE_MESSAGE", new PushMessage(1024, 1, "m1", "通知", "通知内容"), null);
    receive("com.brinotia.push.RECEIVE_MESSAGE", new PushMessage(1024, 3, "m2", null, "透传内容"), null);
    receive("com.brinotia.push.RECEIVE_MESSAGE", new PushMessage(1024, 1, "m3", "个推", "个推内容"), "getui");
    receive("com.brinotia.push.RECEIVE_MESSAGE", new PushMessage(2048, 1, "m4", "别的应用", "别的内容"), null);
    List<Notification> shown = notifications();
    assertEquals(2, shown.size());
    assertEquals("通知内容", shadowOf(shown.get(0)).getContentText().toString());
    assertEquals("透传内容", shadowOf(shown.get(1)).getContentText().toString());

    // A click for id 2048 must start nothing, while the same kind of click for 1024 opens the url
    // in its JSON content.
    receive("com.brinotia.push.MESSAGE_CLICK", new PushMessage(2048, 1, "m5", "别的应用", "{\"url\":\"/Game/LaunchActivity\"}"), null);
    assertNull(shadowOf(app).getNextStartedActivity());
    receive("com.brinotia.push.MESSAGE_CLICK", new PushMessage(1024, 1, "m6", "点我", "{\"url\":\"/Game/LaunchActivity\"}"), null);
    assertEquals(LauncherActivity.class.getName(), nextStarted().getComponent().getClassName());

    // The guid is expected under the signed-in user's tokens, with "guid" as its key.
    app.sendBroadcast(new Intent("com.brinotia.sdk.push.RECEIVE_GUID").setPackage(app.getPackageName())
        .putExtra("guid", "guid-42"));
    waitFor("guid on the server", () -> "guid-42".equals(token(userId, "guid")));
  }

  @Test
  public void tokensWithoutAUserOrVivoWithoutRegisterAreNotStored() throws Exception {
    // A token that arrives before any sign-in must still be reported, with a JSON-null user_id,
    // and handed on with the HW_ prefix, but not stored.
    Robolectric.buildService(HuaweiMessageService.class, new Intent("com.huawei.push.action.MESSAGING_EVENT")
        .putExtra("message_type", "new_token").putExtra("device_token", "tok-1")).create().startCommand(0, 1);
    waitFor("601 report", () -> reports(601).size() == 1);
    assertTrue(reports(601).get(0).get("user_id").isJsonNull());
    // Idling first lets any hand-off posted to the main looper run before the last message is
    // read.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("HW_tok-1", lastGetuiMessage().getStringData());
    assertEquals(0, server.pushData("push_tokens").getAsJsonObject().size());

    String userId = signIn().getUserId();
    // turn_on without an earlier register must produce neither a vivo token nor a 605 report.
    app.sendBroadcast(new Intent("com.brinotia.push.third_party.turn_on").setPackage(app.getPackageName())
        .putExtra("company", "vivo"));
    // A fixed wait, because the check is that nothing happens.
    Thread.sleep(200);
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(server.pushData("push_tokens").getAsJsonObject().has(userId));
    assertEquals(0, reports(605).size());
  }

  /**
   * Sends the register command for one vendor by company name, then idles so the receiver has run.
   */
  private void register(String company) {
    app.sendBroadcast(new Intent("com.brinotia.push.third_party.register").setPackage(app.getPackageName())
        .putExtra("company", company));
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * The message travels in the PushMessage extra; type may be null, which puts a null String
   * extra.
   */
  private void receive(String action, PushMessage message, String type) {
    app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra("PushMessage", message)
        .putExtra("type", type));
    shadowOf(Looper.getMainLooper()).idle();
  }

  private List<Notification> notifications() {
    return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
  }

  private Intent nextStarted() {
    return shadowOf(app).getNextStartedActivity();
  }

  /**
   * An empty list makes get(-1) throw, which fails the test.
   */
  private static MessageBean lastGetuiMessage() {
    List<MessageBean> messages = MessageManger.getInstance().getMessages();
    return messages.get(messages.size() - 1);
  }

  /**
   * push_tokens maps each user id to an object of company to token; returns null when either the
   * user or the company is absent, which waitFor conditions treat as not yet.
   */
  private String token(String userId, String company) {
    JsonObject tokens = server.pushData("push_tokens").getAsJsonObject();
    JsonElement user = tokens.get(userId);
    return user != null && user.getAsJsonObject().has(company) ? user.getAsJsonObject().get(company).getAsString() : null;
  }

  /**
   * push_reports is an array of objects, each with an int code; returns the matching ones in the
   * server's order.
   */
  private List<JsonObject> reports(int code) {
    List<JsonObject> found = new java.util.ArrayList<>();
    for (JsonElement report : server.pushData("push_reports").getAsJsonArray()) {
      if (report.getAsJsonObject().get("code").getAsInt() == code) {
        found.add(report.getAsJsonObject());
      }
    }
    return found;
  }

  /**
   * push_states maps a task id to an array of state codes; returns an empty array when the task
   * has none.
   */
  private JsonArray states(String messageId) {
    JsonElement states = server.pushData("push_states").getAsJsonObject().get(messageId);
    return states != null ? states.getAsJsonArray() : new JsonArray();
  }
}
