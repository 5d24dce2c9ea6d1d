package com.norvarel.game.words.ad;

import android.view.ViewGroup;

/**
 * Hears the ads a page shows: by the ad's local id (its type's action).
 */
public interface AdListener {

  void onAdShow(String adLocalId);

  void onAdClick(String adLocalId);

  void onAdLoad(String adLocalId);

  void onAdClose(String adLocalId, boolean rewarded);

  void onAdError(String adLocalId, int code, String message);

  /**
   * Where a banner ad goes; null for none.
   */
  ViewGroup getBannerContainer();
}
