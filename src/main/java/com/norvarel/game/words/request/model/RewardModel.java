package com.norvarel.game.words.request.model;

/**
 * A reward the server offers: its text and coins.
 */
public class RewardModel {

  public String title;
  public int coin;
}
