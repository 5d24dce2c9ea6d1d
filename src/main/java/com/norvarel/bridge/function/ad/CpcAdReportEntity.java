package com.norvarel.bridge.function.ad;

/**
 * What the page is told about the CPC ads it asked for.
 */
public class CpcAdReportEntity {

  /**
   * An ad load's result: the ad type and its load status.
   */
  public static class AdShowResult {
    public int type;
    public int status;

    public AdShowResult(int type, int status) {
      this.type = type;
      this.status = status;
    }
  }
}
