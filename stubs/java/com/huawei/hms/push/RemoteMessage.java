package com.huawei.hms.push;

import android.os.Bundle;

/**
 * Stand-in for Huawei HMS Push's RemoteMessage: the data message HMS hands the app, read from the
 * extras it came with ("data": the message's data string).
 */
public class RemoteMessage {

  private final Bundle extras;

  public RemoteMessage(Bundle extras) {
    this.extras = extras != null ? extras : new Bundle();
  }

  public String getData() {
    return extras.getString("data");
  }
}
