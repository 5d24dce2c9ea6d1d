/*
 * Keeps the latest timed award from the server and shows it as a drop-down card. load() and a
 * successful claim both go through setAward, which stores a non-null award and passes its end time
 * to the listener's countdown; show() needs a stored award and builds a fresh window on each call,
 * which cancel() dismisses and drops.
 */
package com.norvarel.game.words.home.award;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvarel.framework.ui.toast.ToastUtil;
import com.norvarel.game.words.R;
import com.norvarel.game.words.home.model.award.AwardModel;
import com.norvarel.game.words.request.ApiCallback;
import com.norvarel.game.words.request.ApiResponse;
import com.norvarel.game.words.request.GameApiException;
import com.norvarel.game.words.request.GameRequest;

import java.util.Locale;

/**
 * The timed award: load() asks the server when it is next ready and hands that to the listener's
 * countdown; show() pops its card under the title bar, whose button claims the coins once ready.
 */
public class AwardPopup {

  public interface OnAwardListener {
    void onAwardReady();

    void updateCountdown(long awardEndTime);
  }

  private final Context context;
  private final OnAwardListener listener;
  private AwardModel award;
  private PopupWindow window;

  private AwardPopup(Context context, OnAwardListener listener) {
    this.context = context;
    this.listener = listener;
  }

  public static AwardPopup create(Context context, OnAwardListener listener) {
    return new AwardPopup(context, listener);
  }

  public void load() {
    GameRequest.get(context, "/home/award", null, AwardModel.class, new ApiCallback<ApiResponse<AwardModel>>() {
      @Override
      public void onSuccess(ApiResponse<AwardModel> response) {
        setAward(response.data);
      }

      // A failed load leaves the previous award and countdown as they were.
      @Override
      public void onFailure(GameApiException e) {
      }
    });
  }

  /**
   * A null model is ignored, so canShow stays as it was.
   */
  private void setAward(AwardModel model) {
    if (model != null) {
      award = model;
      listener.updateCountdown(model.endTime);
    }
  }

  /**
   * Whether the award's state has loaded, so there is something to show.
   */
  public boolean canShow() {
    return award != null;
  }

  /**
   * Needs canShow() to be true first, since the award's fields are read directly.
   */
  public void show(View anchor) {
    View content = LayoutInflater.from(context).inflate(R.layout.popup_home_award, null);
    ((TextView) content.findViewById(R.id.award_popup_title)).setText(award.title);
    ((TextView) content.findViewById(R.id.award_popup_coin)).setText("+" + award.coin);
    TextView button = content.findViewById(R.id.award_popup_button);
    // Seconds still to wait: endTime in epoch seconds minus now in seconds; zero or less means the
    // award is ready.
    long left = award.endTime - System.currentTimeMillis() / 1000;
    if (left <= 0) {
      button.setText(R.string.str_home_time_award);
      button.setEnabled(true);
      button.setOnClickListener(v -> receive());
    } else {
      // Shown as hours, minutes and seconds: 3725 seconds left gives 01:02:05.
      button.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d", left / 3600, left % 3600 / 60, left % 60));
      button.setEnabled(false);
    }
    // A focusable window that closes on a touch outside it.
    window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    window.setOutsideTouchable(true);
    window.showAsDropDown(anchor);
  }

  private void receive() {
    GameRequest.post(context, "/home/award/receive", null, AwardModel.class, new ApiCallback<ApiResponse<AwardModel>>() {
      @Override
      public void onSuccess(ApiResponse<AwardModel> response) {
        // The open card is closed before the server's next award is stored and its countdown
        // passed on.
        cancel();
        setAward(response.data);
      }

      @Override
      public void onFailure(GameApiException e) {
        ToastUtil.show(e.message);
      }
    });
  }

  public void cancel() {
    if (window != null && window.isShowing()) {
      window.dismiss();
    }
    // window is cleared even if it was not showing, so a later cancel does nothing.
    window = null;
  }
}
