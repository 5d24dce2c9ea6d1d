package com.norvarel.game.words.ad;

import android.view.ViewGroup;

/**
 * What a page hears of the ads shown over it, by the ad's local id.
 */
public interface AdListener {

  void onAdShow(String adLocalId);

  void onAdClick(String adLocalId);

  void onAdLoad(String adLocalId);

  void onAdClose(String adLocalId, boolean verify);

  void onAdError(String adLocalId, int code, String msg);

  /**
   * Where a banner ad goes on this page.
   */
  ViewGroup getBannerContainer();
}
