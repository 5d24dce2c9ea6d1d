package com.norvarel.game.words.ad;

/**
 * The ad kinds whose events are broadcast to the page showing them.
 */
public class PangolinAdConstants {

  /**
   * Extras of an ad event broadcast: the event (show, click, load, close, error), whether a
   * rewarded ad was watched to the end, and an error's code and message.
   */
  public static final String EXTRA_EVENT = "ad_event";
  public static final String EXTRA_REWARDED = "ad_rewarded";
  public static final String EXTRA_ERROR_CODE = "ad_error_code";
  public static final String EXTRA_ERROR_MESSAGE = "ad_error_message";

  public enum PangolinAdType {
    AD_BANNER("com.norvarel.game.words.ad.BANNER"),
    AD_ENCOURAGE_VIDEO("com.norvarel.game.words.ad.ENCOURAGE_VIDEO");

    private final String action;

    PangolinAdType(String action) {
      this.action = action;
    }

    public String getAction() {
      return action;
    }
  }
}
