package com.norvarel.game.words.request.model;

import com.google.gson.annotations.SerializedName;

/**
 * The user's task state: the task tab's badge and whether today's reward was received.
 */
public class TaskStateModel {

  @SerializedName("badge_type")
  public int badgeType;
  @SerializedName("badge_text")
  public String badgeText;
  @SerializedName("reward_received")
  public boolean rewardReceived;
}
