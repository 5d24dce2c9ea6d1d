/*
 * Asks the server for a reward. When one comes back and the activity is still alive, it shows an
 * alert with the reward's title and coin amount, whose positive button claims it. showDialog
 * starts the request; the button calls claim, which sends the claim request and runs onClaimed
 * only if the claim succeeds. Failures of either request are ignored, so no dialog or callback
 * follows them.
 */
package com.norvarel.game.words;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.norvarel.game.words.request.ApiCallback;
import com.norvarel.game.words.request.ApiResponse;
import com.norvarel.game.words.request.GameApiException;
import com.norvarel.game.words.request.RewardApi;
import com.norvarel.game.words.request.model.RewardModel;

/**
 * Today's reward dialog: shown when the server has a reward to receive; its button claims it.
 */
public class GameHelper {

  public static void showDialog(final Activity activity, final Runnable onClaimed) {
    RewardApi.requestReward(activity, new ApiCallback<ApiResponse<RewardModel>>() {
      @Override
      public void onSuccess(ApiResponse<RewardModel> response) {
        RewardModel reward = response.data;
        // Skips the dialog when there is nothing to claim or the activity is finishing, because a
        // dialog cannot be shown on a finishing activity.
        if (reward == null || activity.isFinishing()) {
          return;
        }
        // The message is the coin amount with a plus sign; for example, coin 50 shows "+50".
        new AlertDialog.Builder(activity)
            .setTitle(reward.title)
            .setMessage("+" + reward.coin)
            .setPositiveButton("领取", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                claim(activity, onClaimed);
              }
            })
            .show();
      }

      @Override
      public void onFailure(GameApiException e) {
      }
    });
  }

  private static void claim(Activity activity, final Runnable onClaimed) {
    RewardApi.claimReward(activity, new ApiCallback<ApiResponse<RewardModel>>() {
      @Override
      public void onSuccess(ApiResponse<RewardModel> response) {
        // onClaimed must be non-null. It runs after the claim request succeeds, not when the
        // button is pressed.
        onClaimed.run();
      }

      @Override
      public void onFailure(GameApiException e) {
      }
    });
  }
}
