/*
 * Notified when the upgrade check has finished, whether or not a version was offered.
 */
package com.norvarel.game.common.upgrade;

public interface UpgradeCallback {

  void onCheckComplete();
}
