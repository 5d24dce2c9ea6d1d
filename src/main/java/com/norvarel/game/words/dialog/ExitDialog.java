/*
 * Builds the exit dialog from its layout, fills in the reward text through setReward, and lets the
 * caller wire each of its three buttons; the dialog itself acts on no tap.
 */
package com.norvarel.game.words.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.norvarel.framework.core.utils.ActivityStateUtils;
import com.norvarel.game.words.R;
import com.norvarel.game.words.request.model.RewardModel;

/**
 * Asks a leaving user to stay for the exit reward: 去赚钱, 离开 or close.
 */
public class ExitDialog extends Dialog {

  private final TextView rewardTitle;
  private final TextView rewardCoin;

  public ExitDialog(Activity activity) {
    super(activity);
    // The content view must be set before the findViewById calls below, or they find nothing.
    setContentView(R.layout.dialog_exit);
    rewardTitle = findViewById(R.id.exit_reward_title);
    rewardCoin = findViewById(R.id.exit_reward_coin);
  }

  /**
   * The reward's text and coins; without a reward both stay empty.
   */
  public void setReward(RewardModel reward) {
    rewardTitle.setText(reward == null ? "" : reward.title);
    // A reward of 50 coins reads "+50".
    rewardCoin.setText(reward == null ? "" : "+" + reward.coin);
  }

  public void setEarnClickListener(View.OnClickListener listener) {
    findViewById(R.id.exit_earn).setOnClickListener(listener);
  }

  public void setLeaveClickListener(View.OnClickListener listener) {
    findViewById(R.id.exit_leave).setOnClickListener(listener);
  }

  public void setCloseClickListener(View.OnClickListener listener) {
    findViewById(R.id.exit_close).setOnClickListener(listener);
  }

  /**
   * Shows only when ActivityStateUtils reports the given activity active; otherwise the call does
   * nothing.
   */
  public void showSafely(Activity activity) {
    if (ActivityStateUtils.isActive(activity)) {
      show();
    }
  }
}
