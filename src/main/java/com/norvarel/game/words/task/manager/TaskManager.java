package com.norvarel.game.words.task.manager;

import android.app.Activity;
import android.content.Context;

import com.norvarel.game.words.manager.TabBadgeManager;
import com.norvarel.game.words.request.ApiCallback;
import com.norvarel.game.words.request.ApiResponse;
import com.norvarel.game.words.request.GameApiException;
import com.norvarel.game.words.request.RewardApi;
import com.norvarel.game.words.request.model.TaskStateModel;

/**
 * The user's tasks: the task tab's badge, and whether today's reward was already received.
 */
public class TaskManager {

  public interface RewardCallback {
    /**
     * {@code rewardReceived}: today's reward was already received.
     */
    void onResult(boolean rewardReceived);
  }

  private final Activity activity;

  public TaskManager(Activity activity) {
    this.activity = activity;
  }

  /**
   * Loads the task state and badges the task tab with it.
   */
  public void refresh() {
    RewardApi.requestTaskState(activity, new ApiCallback<ApiResponse<TaskStateModel>>() {
      @Override
      public void onSuccess(ApiResponse<TaskStateModel> response) {
        if (response.data != null) {
          TabBadgeManager.getInstance().setBadge("task", response.data.badgeType, response.data.badgeText);
        }
      }

      @Override
      public void onFailure(GameApiException e) {
      }
    });
  }

  /**
   * A failed check counts as received, so no reward dialog is offered on it.
   */
  public void checkReward(Context context, final RewardCallback callback) {
    RewardApi.requestTaskState(context, new ApiCallback<ApiResponse<TaskStateModel>>() {
      @Override
      public void onSuccess(ApiResponse<TaskStateModel> response) {
        callback.onResult(response.data == null || response.data.rewardReceived);
      }

      @Override
      public void onFailure(GameApiException e) {
        callback.onResult(true);
      }
    });
  }
}
