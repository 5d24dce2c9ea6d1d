/*
 * Shows a clear drawable as the right compound drawable whenever the text is non-empty, rechecked
 * after every text change and once at construction. A touch released over that drawable at the
 * right edge empties the field and passes the old text to the listener. Other touches get normal
 * EditText handling.
 */
package com.norvarel.qukan.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.norvarel.game.words.R;

/**
 * An input with a clear mark at its end while it holds text; tapping the mark empties it and tells
 * the listener what was cleared.
 */
@SuppressLint("AppCompatCustomView")
public class ClearEditText extends EditText {

  public interface OnClearListener {
    void onClear(String text);
  }

  private Drawable clearDrawable;
  private OnClearListener onClearListener;

  public ClearEditText(Context context) {
    this(context, null);
  }

  /**
   * Passes the platform edit text style, so a view built with two arguments looks like a plain
   * EditText.
   */
  public ClearEditText(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.editTextStyle);
  }

  public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    clearDrawable = ContextCompat.getDrawable(context, R.drawable.qapp_bg_search_clear);
    // Drawables given to setCompoundDrawables must already have bounds; the drawable's intrinsic
    // size is used.
    clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
    addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        updateClearMark();
      }
    });
    // Covers text set from XML attributes inside super, which ran before the watcher was added.
    updateClearMark();
  }

  public void setOnClearListener(OnClearListener listener) {
    this.onClearListener = listener;
  }

  private void updateClearMark() {
    Drawable[] drawables = getCompoundDrawables();
    // Keeps the left, top and bottom drawables and switches only the right one.
    setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? clearDrawable : null, drawables[3]);
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The hit area is the drawable's width just inside the right padding, over the full height;
    // for example, width 600, right padding 20 and drawable width 40 give x >= 540.
    if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
        && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
      String text = getText().toString();
      // setText("") fires the watcher, which removes the mark.
      setText("");
      if (onClearListener != null) {
        onClearListener.onClear(text);
      }
      // The release is consumed, so normal touch handling never sees it.
      return true;
    }
    return super.onTouchEvent(event);
  }
}
