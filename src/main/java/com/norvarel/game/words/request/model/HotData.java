package com.norvarel.game.words.request.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * What the search page shows before a search: hot games, hot words and the games recommended when
 * a search finds little. The home title bar rotates the same hot words.
 */
public class HotData {

  @SerializedName("hot_games")
  private List<SearchItem> hotGames;
  @SerializedName("hot_words")
  private List<String> hotWords;
  private List<SearchItem> recommends;

  public List<SearchItem> getHotGames() {
    return hotGames;
  }

  public List<String> getHotWords() {
    return hotWords;
  }

  public List<SearchItem> getRecommends() {
    return recommends;
  }
}
