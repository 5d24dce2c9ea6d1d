/*
 * Makes a container draggable. It intercepts every touch, so its children never receive any. Once
 * the finger moves past the touch slop, the view moves itself with setX and setY by the finger's
 * screen distance and stays inside its parent. On release it reports a click if there was no drag,
 * or, with adsorb on, snaps to the left or right edge.
 */
package com.norvarel.qu.open.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A floating button the user can drag around its parent; a tap is a click. With adsorb on it
 * snaps to the nearer side edge when let go.
 */
public class DragViewGroup extends FrameLayout {

  public interface OnDragClickListener {
    void onClick(View v);
  }

  private boolean adsorbEnable;
  private OnDragClickListener clickListener;
  private float downX, downY, startX, startY;
  private boolean dragging;
  private final int touchSlop;

  public DragViewGroup(Context context, AttributeSet attrs) {
    super(context, attrs);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  public void setAdsorbEnable(boolean adsorbEnable) {
    this.adsorbEnable = adsorbEnable;
  }

  public void setOnDragClickListener(OnDragClickListener listener) {
    clickListener = listener;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return true;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        // Raw screen coordinates are used because the view itself moves, which would shift
        // coordinates measured relative to the view.
        downX = event.getRawX();
        downY = event.getRawY();
        startX = getX();
        startY = getY();
        dragging = false;
        return true;
      case MotionEvent.ACTION_MOVE:
        float dx = event.getRawX() - downX;
        float dy = event.getRawY() - downY;
        // Once the slop is exceeded, the gesture stays a drag even if the finger returns near its
        // start.
        if (dragging || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
          dragging = true;
          View parent = (View) getParent();
          setX(clamp(startX + dx, parent == null ? 0 : parent.getWidth() - getWidth()));
          setY(clamp(startY + dy, parent == null ? 0 : parent.getHeight() - getHeight()));
        }
        return true;
      case MotionEvent.ACTION_UP:
        if (!dragging) {
          if (clickListener != null) {
            clickListener.onClick(this);
          }
        } else if (adsorbEnable && getParent() != null) {
          int parentWidth = ((View) getParent()).getWidth();
          // The view's centre is compared with the parent's; for example, with a parent 1080 wide
          // and a view 200 wide at x 300, the centre is 400, which is less than 540, so x becomes
          // 0 (otherwise 880).
          setX(getX() + getWidth() / 2f < parentWidth / 2f ? 0 : parentWidth - getWidth());
        }
        return true;
      default:
        return super.onTouchEvent(event);
    }
  }

  /**
   * Limits value to the range 0..max, treating a negative max (a view larger than its parent) as
   * 0; with max 880, 950 becomes 880 and -20 becomes 0.
   */
  private static float clamp(float value, int max) {
    return Math.max(0, Math.min(value, Math.max(0, max)));
  }
}
