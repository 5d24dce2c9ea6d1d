/*
 * Turns the push SDK's PushMessage callbacks into BrinotiaMessage objects and forwards them to
 * whichever listener BrinotiaPushManager currently holds.
 */
package com.norvarel.open.qbase.push;

import android.content.Context;

import com.brinotia.innotechpush.BrinotiaPushManager;
import com.brinotia.innotechpush.bean.BrinotiaMessage;
import com.brinotia.innotechpush.sdk.PushMessage;
import com.brinotia.innotechpush.sdk.PushMessageReceiver;

/**
 * The app's receiver of the brinotia push service's messages: notification and transmission
 * messages are shown, clicks are opened, by the app's push listener.
 */
public class GamePushReceiver extends PushMessageReceiver {

  @Override
  public void onNotificationMessage(Context context, PushMessage message) {
    BrinotiaPushManager.getPushListener().onNotificationMessageArrived(context, convert(message));
  }

  @Override
  public void onTransmissionMessage(Context context, PushMessage message) {
    // Transmission messages take the same arrival path as notification messages, so the listener
    // handles both the same way.
    BrinotiaPushManager.getPushListener().onNotificationMessageArrived(context, convert(message));
  }

  @Override
  public void onMessageClick(Context context, PushMessage message) {
    BrinotiaPushManager.getPushListener().onNotificationMessageClicked(context, convert(message));
  }

  /**
   * Copies only the id, title and content. Description and custom are not set here, so a listener
   * that falls back to the content must find its title, text or url there.
   */
  private static BrinotiaMessage convert(PushMessage message) {
    BrinotiaMessage msg = new BrinotiaMessage();
    msg.setMessageId(message.getMessageId());
    msg.setTitle(message.getTitle());
    msg.setContent(message.getContent());
    return msg;
  }
}
