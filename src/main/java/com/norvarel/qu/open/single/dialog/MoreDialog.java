/*
 * Builds a menu dialog in code, anchored to the bottom and full width. The config's entries are
 * copied in order, and two fixed system entries are appended after them. Each entry becomes a
 * centred text row; a tap closes the dialog and then hands the row's view and its MoreModel to the
 * listener, which decides what the entry does.
 */
package com.norvarel.qu.open.single.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvarel.qu.open.single.model.GameConfigModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The mini-game's "more" menu: the game's own entries, then restart and feedback.
 */
public class MoreDialog extends Dialog {

  public interface Listener {
    void onClick(View view, GameConfigModel.MoreModel model);
  }

  public MoreDialog(Activity activity, GameConfigModel config, final Listener listener) {
    super(activity);
    // This must come before setContentView for the no-title feature to take effect.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // A fresh list is used, so the config's own list is never extended with the system entries.
    List<GameConfigModel.MoreModel> items = new ArrayList<>();
    if (config != null && config.more != null) {
      items.addAll(config.more);
    }
    items.add(new GameConfigModel.MoreModel("system", "restart", "重新进入"));
    items.add(new GameConfigModel.MoreModel("system", "kefu", "反馈"));
    LinearLayout list = new LinearLayout(activity);
    list.setOrientation(LinearLayout.VERTICAL);
    list.setBackgroundColor(Color.WHITE);
    // This is 14dp in pixels; at density 3 it is 42px on every side of a row.
    int pad = (int) (14 * activity.getResources().getDisplayMetrics().density);
    for (final GameConfigModel.MoreModel item : items) {
      TextView entry = new TextView(activity);
      entry.setText(item.title);
      entry.setTextColor(Color.BLACK);
      entry.setTextSize(16);
      entry.setGravity(Gravity.CENTER);
      entry.setPadding(pad, pad, pad, pad);
      entry.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The menu closes before the listener runs; the listener must not be null.
          dismiss();
          listener.onClick(v, item);
        }
      });
      list.addView(entry, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
          LinearLayout.LayoutParams.WRAP_CONTENT));
    }
    setContentView(list);
    if (getWindow() != null) {
      getWindow().setGravity(Gravity.BOTTOM);
      getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }
  }
}
