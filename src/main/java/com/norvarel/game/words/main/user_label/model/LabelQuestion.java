package com.norvarel.game.words.main.user_label.model;

import java.util.List;

/**
 * A label question and its answers, as the server sends them.
 */
public class LabelQuestion {

  public String key;
  public String title;
  public List<LabelItem> answers;
}
