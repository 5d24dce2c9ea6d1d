/*
 * Builds a loading panel in code with an icon, a name and a tip line, and rotates the tips with a
 * runnable that reposts itself. setLabels replaces the tip list and restarts the rotation, hide
 * stops it, and setInfo sets the icon and the name.
 */
package com.norvarel.qu.open.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvarel.game.words.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The mini-game's loading screen: its icon and name, and loading tips that take turns.
 */
public class GameLoadingView extends LinearLayout {

  private static final long TIP_MILLIS = 2000;

  private final ImageView iconView;
  private final TextView labelView;
  private final TextView tipView;
  private final List<String> labels = new ArrayList<>();
  private int tipIndex;
  /**
   * Each run shows the next tip and reposts itself after TIP_MILLIS; with tips A, B and C they
   * show at 0, 2 and 4 seconds, then A again at 6 seconds. An empty list ends the chain.
   */
  private final Runnable nextTip = new Runnable() {
    @Override
    public void run() {
      if (!labels.isEmpty()) {
        tipView.setText(labels.get(tipIndex++ % labels.size()));
        postDelayed(this, TIP_MILLIS);
      }
    }
  };

  public GameLoadingView(Context context) {
    this(context, null);
  }

  public GameLoadingView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(VERTICAL);
    setGravity(Gravity.CENTER);
    setBackgroundColor(Color.WHITE);
    // Being clickable, the loading screen consumes touches so they do not reach the views behind
    // it.
    setClickable(true);
    int size = (int) (72 * context.getResources().getDisplayMetrics().density);
    iconView = new ImageView(context);
    iconView.setImageResource(R.mipmap.img_loading_default);
    addView(iconView, new LayoutParams(size, size));
    labelView = new TextView(context);
    labelView.setTextColor(Color.BLACK);
    labelView.setTextSize(16);
    labelView.setGravity(Gravity.CENTER);
    addView(labelView);
    tipView = new TextView(context);
    tipView.setTextColor(0xFF5D646E);
    tipView.setTextSize(13);
    tipView.setGravity(Gravity.CENTER);
    tipView.setText("加载中...");
    addView(tipView);
  }

  public void setInfo(String icon, Bitmap bitmap, String label) {
    // Only a bitmap changes the image; without one, the current image (at first the default)
    // stays.
    if (bitmap != null) {
      iconView.setImageBitmap(bitmap);
    }
    labelView.setText(label);
  }

  public void setLabels(List<String> loadings) {
    labels.clear();
    if (loadings != null) {
      labels.addAll(loadings);
    }
    // Pending runs are removed before restarting, so only one rotation chain exists.
    removeCallbacks(nextTip);
    tipIndex = 0;
    // The first tip shows at once; with an empty or null list nothing is posted and the tip line
    // keeps its last text.
    nextTip.run();
  }

  public void show() {
    // Showing does not restart the tips; only setLabels does.
    setVisibility(VISIBLE);
  }

  public void hide() {
    setVisibility(GONE);
    removeCallbacks(nextTip);
  }
}
