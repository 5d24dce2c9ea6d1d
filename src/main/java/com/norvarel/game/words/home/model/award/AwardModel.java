package com.norvarel.game.words.home.model.award;

import com.google.gson.annotations.SerializedName;

/**
 * An award: its title, the coins it pays and, for the timed award, when it is next ready (epoch
 * seconds).
 */
public class AwardModel {

  @SerializedName("coin")
  public int coin;
  @SerializedName("end_time")
  public long endTime;
  @SerializedName("title")
  public String title;
}
