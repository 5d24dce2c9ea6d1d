package com.norvarel.game.words.request.model;

import com.google.gson.annotations.SerializedName;

/**
 * A game as the search page shows it: a hot game, a search hit or a recommendation. The page tags
 * it with the section's source code, the searched keyword and its position for the reports.
 */
public class SearchItem {

  @SerializedName("app_id")
  private String appId;
  private String title;
  private String description;
  @SerializedName("icon_url")
  private String iconUrl;
  @SerializedName("cover_url")
  private String coverUrl;
  @SerializedName("download_url")
  private String downloadUrl;
  @SerializedName("package_name")
  private String packageName;
  /** Package size in bytes. */
  private long size;
  @SerializedName("video_url")
  private String videoUrl;
  @SerializedName("video_width")
  private int videoWidth;
  @SerializedName("video_height")
  private int videoHeight;
  /** The game page of a web game (web games have no download). */
  @SerializedName("game_url")
  private String gameUrl;
  @SerializedName("is_web_game")
  private boolean webGame;
  private Task task;

  private transient String source;
  private transient String keyword;
  private transient int position;

  /**
   * A web game's reward task: its name and the coins it pays.
   */
  public static class Task {
    private String name;
    private int coin;

    public String getName() {
      return name;
    }

    public int getCoin() {
      return coin;
    }
  }

  public String getAppId() {
    return appId;
  }

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }

  public String getIconUrl() {
    return iconUrl;
  }

  public String getCoverUrl() {
    return coverUrl;
  }

  public String getDownloadUrl() {
    return downloadUrl;
  }

  public String getPackageName() {
    return packageName;
  }

  public long getSize() {
    return size;
  }

  public String getVideoUrl() {
    return videoUrl;
  }

  public int getVideoWidth() {
    return videoWidth;
  }

  public int getVideoHeight() {
    return videoHeight;
  }

  public String getGameUrl() {
    return gameUrl;
  }

  public boolean isWebGame() {
    return webGame;
  }

  public Task getTask() {
    return task;
  }

  public String getSource() {
    return source;
  }

  public void setSource(String source) {
    this.source = source;
  }

  public String getKeyword() {
    return keyword;
  }

  public void setKeyword(String keyword) {
    this.keyword = keyword;
  }

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }
}
