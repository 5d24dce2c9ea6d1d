package com.norvarel.qu.open.ui.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvarel.game.words.R;

/**
 * The web page's title bar: a back action ({@code @id/btn_back}) and the page title
 * ({@code @id/q_toolbar_title}).
 */
public class QToolBar extends RelativeLayout {

  public QToolBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setBackActionClickListener(View.OnClickListener listener) {
    findViewById(R.id.btn_back).setOnClickListener(listener);
  }

  public void setMainTitle(String title) {
    ((TextView) findViewById(R.id.q_toolbar_title)).setText(title);
  }
}
