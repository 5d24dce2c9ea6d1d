package com.norvarel.game.words.request;

import android.content.Context;

import com.norvarel.game.words.request.model.GameStartModel;

/**
 * The game start info: remote switches and the app's configuration for this user.
 */
public class GameStartApi {

  public static void request(Context context, ApiCallback<ApiResponse<GameStartModel>> callback) {
    GameRequest.get(context, "/game/start", null, GameStartModel.class, callback);
  }
}
