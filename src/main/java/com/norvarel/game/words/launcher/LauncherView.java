/*
 * What the launch screen's presenter calls on its view to report results.
 */
package com.norvarel.game.words.launcher;

import android.content.Context;

public interface LauncherView {

  void onShowGameInfoErrorUI(String requestId, int errorCode);

  void onOpenHomePage();

  Context getContext();
}
