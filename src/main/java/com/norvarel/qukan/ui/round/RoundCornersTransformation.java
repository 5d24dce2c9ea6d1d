package com.norvarel.qukan.ui.round;

/**
 * Which corners an image request rounds.
 */
public class RoundCornersTransformation {

  public enum CornerType {
    ALL
  }
}
