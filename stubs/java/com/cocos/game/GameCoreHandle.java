// Stand-in for the Cocos runtime SDK's GameCoreHandle (closed engine SDK): what a game host implements.
package com.cocos.game;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

public interface GameCoreHandle {

  interface RunCallback {
    void onFailure(Throwable error);

    void onGameStarted();

    void onGameViewCreated(View view);
  }

  interface ExitCallback {
    void onExited();

    void onFailure(Throwable error);
  }

  interface PermissionListener {
  }

  interface QueryExitListener {
    void onQueryExit(String appId, String extra);
  }

  void runGame(Activity activity, String gameId, Bundle opts, RunCallback callback);

  void runGame(Activity activity, Resources resources, String gameId, Bundle opts, RunCallback callback);

  void exitGame(String appId, ExitCallback callback);

  void setOnGamePermissionListener(PermissionListener listener);

  void setOnGameQueryExitListener(QueryExitListener listener);

  void done();
}
