package com.norvarel.game.words.main.bottom_tabs;

import com.google.gson.annotations.SerializedName;

/**
 * One bottom tab from the server's tab config. Icons are URLs or "res:NAME" drawables.
 */
public class BottomTabsItemModel {

  public String title;
  public String key;
  @SerializedName("normal_icon")
  public String normalIcon;
  @SerializedName("selected_icon")
  public String selectedIcon;
  @SerializedName("transparent_icon")
  public String transparentIcon;
  @SerializedName("transparent_selected_icon")
  public String transparentSelectedIcon;
  @SerializedName("is_new")
  public boolean isNew;
  /**
   * The page a web tab opens.
   */
  public String url;
}
