/*
 * Supplies the game start call as this loader's request. It then passes the loaded GameStartModel
 * to both RemoteConfig and AppContext, so both hold the same launch configuration.
 */
package com.norvarel.game.words.preload;

import com.norvarel.framework.core.common.App;
import com.norvarel.game.words.AppContext;
import com.norvarel.game.words.RemoteConfig;
import com.norvarel.game.words.base.BaseLoader;
import com.norvarel.game.words.request.ApiCallback;
import com.norvarel.game.words.request.ApiResponse;
import com.norvarel.game.words.request.GameStartApi;
import com.norvarel.game.words.request.model.GameStartModel;

/**
 * Loads the game start info and applies its remote switches.
 */
public class GameStartPreloader extends BaseLoader<GameStartModel> {

  @Override
  protected void request(ApiCallback<ApiResponse<GameStartModel>> callback) {
    // Uses the application context, so the call does not depend on any activity.
    GameStartApi.request(App.get(), callback);
  }

  @Override
  protected void onLoaded(GameStartModel data) {
    // The same model object feeds RemoteConfig's switches and the AppContext config.
    RemoteConfig.getInstance().update(data);
    AppContext.getInstance().setConfig(data);
  }
}
