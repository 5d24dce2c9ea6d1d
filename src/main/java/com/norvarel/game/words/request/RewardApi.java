package com.norvarel.game.words.request;

import android.content.Context;

import com.norvarel.game.words.request.model.RewardModel;
import com.norvarel.game.words.request.model.TaskStateModel;

/**
 * Rewards: the one offered on exit, today's reward and its claim, and the task state.
 */
public class RewardApi {

  public static void requestExitReward(Context context, ApiCallback<ApiResponse<RewardModel>> callback) {
    GameRequest.get(context, "/reward/exit", null, RewardModel.class, callback);
  }

  /**
   * Today's reward; data is null when there is none to receive.
   */
  public static void requestReward(Context context, ApiCallback<ApiResponse<RewardModel>> callback) {
    GameRequest.get(context, "/reward/today", null, RewardModel.class, callback);
  }

  public static void claimReward(Context context, ApiCallback<ApiResponse<RewardModel>> callback) {
    GameRequest.post(context, "/reward/today/claim", null, RewardModel.class, callback);
  }

  public static void requestTaskState(Context context, ApiCallback<ApiResponse<TaskStateModel>> callback) {
    GameRequest.get(context, "/task/state", null, TaskStateModel.class, callback);
  }
}
