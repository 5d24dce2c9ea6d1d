package com.norvarel.game.words.main.user_label.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's label state: whether the user has labels, and the questions to ask if not.
 */
public class UserLabelModel {

  @SerializedName("has_labels")
  public boolean hasLabels;

  public List<LabelQuestion> questions;
}
