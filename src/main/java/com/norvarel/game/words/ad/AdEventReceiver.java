/*
 * Receives ad event broadcasts and passes each one to the AdListener of the tab the TabsController
 * currently shows, provided that tab implements AdListenerProvider. The intent's action serves as
 * the ad's local id, and its event extra picks which listener method runs.
 */
package com.norvarel.game.words.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvarel.game.words.main.bottom_tabs.TabsController;

/**
 * Hands ad event broadcasts to the shown tab, when it hears ads.
 */
public class AdEventReceiver extends BroadcastReceiver {

  private final TabsController tabsController;

  public AdEventReceiver(TabsController tabsController) {
    this.tabsController = tabsController;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // The tab is looked up on each broadcast, so events go to whichever tab is shown when they
    // arrive.
    Object tab = tabsController.getCurrentFragment();
    if (!(tab instanceof AdListenerProvider)) {
      return;
    }
    AdListener listener = ((AdListenerProvider) tab).getAdListener();
    String id = intent.getAction();
    // An unknown or missing event matches no branch and is dropped.
    String event = intent.getStringExtra(PangolinAdConstants.EXTRA_EVENT);
    if ("show".equals(event)) {
      listener.onAdShow(id);
    } else if ("click".equals(event)) {
      listener.onAdClick(id);
    } else if ("load".equals(event)) {
      listener.onAdLoad(id);
    } else if ("close".equals(event)) {
      // A close without the rewarded extra counts as not rewarded; an error without a code reports
      // 0.
      listener.onAdClose(id, intent.getBooleanExtra(PangolinAdConstants.EXTRA_REWARDED, false));
    } else if ("error".equals(event)) {
      listener.onAdError(id, intent.getIntExtra(PangolinAdConstants.EXTRA_ERROR_CODE, 0),
          intent.getStringExtra(PangolinAdConstants.EXTRA_ERROR_MESSAGE));
    }
  }
}
