package com.norvarel.qu.open.single.model;

import java.util.List;

/**
 * A mini-game's own configuration: the entries of its "more" menu.
 */
public class GameConfigModel {

  public List<MoreModel> more;

  /**
   * A "more" menu entry: type "system" entries (event "restart", "kefu") are handled by the
   * container, the page hears every click.
   */
  public static class MoreModel {
    public String type;
    public String event;
    public String title;

    public MoreModel(String type, String event, String title) {
      this.type = type;
      this.event = event;
      this.title = title;
    }

    public String getType() {
      return type;
    }

    public String getEvent() {
      return event;
    }
  }
}
