package com.norvarel.qu.open.single.model;

import java.util.List;

/**
 * What the loading screen shows of a mini-game: its name, icon URL and loading tips.
 */
public class GameDescriptionModel {

  private String label;
  private String icon;
  private List<String> loadings;

  public String getLabel() {
    return label;
  }

  public String getIcon() {
    return icon;
  }

  public List<String> getLoadings() {
    return loadings;
  }
}
