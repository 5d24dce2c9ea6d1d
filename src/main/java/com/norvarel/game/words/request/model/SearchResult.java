package com.norvarel.game.words.request.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A search's hits, the hit count under which recommendations are added, and the words others
 * search for.
 */
public class SearchResult {

  /** The page's own threshold, kept when the server sends none. */
  public static final int DEFAULT_LOW_THRESHOLD = 10;

  private List<SearchItem> items;
  @SerializedName("low_threshold")
  private int lowThreshold = DEFAULT_LOW_THRESHOLD;
  @SerializedName("everyone_search")
  private List<String> everyoneSearch;

  public List<SearchItem> getItems() {
    return items;
  }

  public int getLowThreshold() {
    return lowThreshold;
  }

  public List<String> getEveryoneSearch() {
    return everyoneSearch;
  }
}
