package com.norvarel.game.common.upgrade;

import com.google.gson.annotations.SerializedName;

/**
 * The server's newest version for this app.
 */
public class UpgradeModel {

  @SerializedName("has_new")
  public boolean hasNew;
  public String title;
  public String url;
}
