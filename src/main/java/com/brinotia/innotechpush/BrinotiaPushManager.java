package com.brinotia.innotechpush;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.brinotia.innotechpush.bean.BrinotiaMessage;

import java.util.Locale;

/**
 * The push module's entry: the user the device receives pushes for, the notification icon, and the
 * app's listener that messages are handed to. init asks this device's push vendor to register.
 */
public class BrinotiaPushManager {

  public static int notificationIcon;

  private static final BrinotiaPushManager INSTANCE = new BrinotiaPushManager();

  private static PushListener pushListener;

  private String alias;

  public static BrinotiaPushManager getInstance() {
    return INSTANCE;
  }

  public static PushListener getPushListener() {
    return pushListener;
  }

  public static void setPushListener(PushListener listener) {
    pushListener = listener;
  }

  /**
   * Sends the register command to ThirdRegisterReceiver for this device's vendor (vivo also needs
   * push turned on); other devices receive pushes through Getui alone.
   */
  public void init(Context context, String alias) {
    this.alias = alias;
    String company = companyOf(Build.MANUFACTURER);
    if (company == null) {
      return;
    }
    context.sendBroadcast(new Intent("com.brinotia.push.third_party.register")
        .setPackage(context.getPackageName()).putExtra("company", company));
    if ("vivo".equals(company)) {
      context.sendBroadcast(new Intent("com.brinotia.push.third_party.turn_on")
          .setPackage(context.getPackageName()).putExtra("company", company));
    }
  }

  public String getAlias() {
    return alias;
  }

  private static String companyOf(String manufacturer) {
    switch (manufacturer == null ? "" : manufacturer.toLowerCase(Locale.US)) {
      case "huawei":
      case "honor":
        return "huawei";
      case "xiaomi":
        return "mi";
      case "meizu":
        return "meizu";
      case "vivo":
        return "vivo";
      case "oppo":
        return "oppo";
      default:
        return null;
    }
  }

  /**
   * What the app does with a message: show it when it arrives, open it when it is clicked.
   */
  public interface PushListener {

    void onNotificationMessageArrived(Context context, BrinotiaMessage message);

    void onNotificationMessageClicked(Context context, BrinotiaMessage message);

    void onReceiveGuid(Context context, String guid);
  }
}
