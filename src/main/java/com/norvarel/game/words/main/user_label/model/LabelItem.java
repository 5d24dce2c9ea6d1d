package com.norvarel.game.words.main.user_label.model;

/**
 * One answer of a label question.
 */
public class LabelItem {

  public String text;
  public String value;
}
