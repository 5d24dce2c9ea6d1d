/*
 * Gson target for the launch answer. It holds switches, the bottom tab list, ad settings, a
 * settings flag, and a nested report type read as data.report.type.
 */
package com.norvarel.game.words.request.model;

import com.google.gson.annotations.SerializedName;
import com.norvarel.game.words.main.bottom_tabs.BottomTabsItemModel;

import java.util.List;
import java.util.Map;

/**
 * The game start info the server sends at launch.
 */
public class GameStartModel {

  /**
   * Remote switches by name, 1 on and 0 off.
   */
  public Map<String, Integer> switches;

  /**
   * Maps tab_config to the list of bottom tab items.
   */
  @SerializedName("tab_config")
  public TabConfig tabConfig;

  @SerializedName("ad_config")
  public AdConfig adConfig;

  public Settings settings;

  /**
   * Nesting follows the JSON, so the report type is read as data.report.type, and each level may
   * be null if absent.
   */
  public Data data;

  public static class TabConfig {
    public List<BottomTabsItemModel> tabs;
  }

  public static class AdConfig {
    /**
     * Stays false when the server omits it.
     */
    public boolean enabled;
    @SerializedName("splash_code_id")
    public String splashCodeId;
  }

  public static class Settings {
    @SerializedName("attention_enabled")
    public boolean attentionEnabled;
  }

  public static class Data {
    public Report report;
  }

  public static class Report {
    public int type;
  }
}
