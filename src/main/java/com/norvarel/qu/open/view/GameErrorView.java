/*
 * Builds an error panel in code: a message and a refresh button, stacked and centred on white,
 * with the button passing taps to a listener that is set later.
 */
package com.norvarel.qu.open.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shown when a page failed to load: a message and a refresh button.
 */
public class GameErrorView extends LinearLayout {

  public interface ErrorClickListener {
    void onRefreshClick();
  }

  private ErrorClickListener listener;
  private final TextView refreshButton;

  public GameErrorView(Context context) {
    this(context, null);
  }

  public GameErrorView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(VERTICAL);
    setGravity(Gravity.CENTER);
    setBackgroundColor(Color.WHITE);
    // Being clickable, the panel consumes touches so they do not reach views behind it.
    setClickable(true);
    TextView message = new TextView(context);
    message.setText("页面加载失败");
    message.setTextColor(0xFF5D646E);
    message.setTextSize(15);
    addView(message);
    refreshButton = new TextView(context);
    refreshButton.setText("刷新");
    refreshButton.setTextColor(Color.WHITE);
    refreshButton.setBackgroundColor(0xFF3D7AF5);
    // This is 10dp in pixels; the button gets 30dp of side padding, 10dp of vertical padding and a
    // 20dp gap above it.
    int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
    refreshButton.setPadding(pad * 3, pad, pad * 3, pad);
    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params.topMargin = pad * 2;
    addView(refreshButton, params);
    refreshButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Taps made before a listener is set are ignored.
        if (listener != null) {
          listener.onRefreshClick();
        }
      }
    });
  }

  public void setListener(ErrorClickListener listener) {
    this.listener = listener;
  }
}
