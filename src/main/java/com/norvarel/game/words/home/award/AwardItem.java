package com.norvarel.game.words.home.award;

import android.content.Context;
import android.support.constraint.ConstraintSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.norvarel.game.words.home.model.award.AwardModel;

/**
 * One cell of the award list: the award's title and coins, placed once in the list's
 * constraint set.
 */
public class AwardItem {

  private final TextView view;
  private boolean laidOut;

  public AwardItem(Context context) {
    view = new TextView(context);
    view.setId(View.generateViewId());
    view.setGravity(Gravity.CENTER);
  }

  public View getView() {
    return view;
  }

  public boolean isLaidOut() {
    return laidOut;
  }

  public void setLaidOut(boolean laidOut) {
    this.laidOut = laidOut;
  }

  /**
   * Starts the cell's constraints afresh in the set; the list adds its place.
   */
  public void layoutTo(ConstraintSet set) {
    set.clear(view.getId());
  }

  public void bind(AwardModel model) {
    view.setText(model == null ? "" : model.title + "\n+" + model.coin);
  }
}
