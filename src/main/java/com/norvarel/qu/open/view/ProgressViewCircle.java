/*
 * Draws a stroked arc whose sweep is proportional to a progress value clamped to 0..100;
 * setProgress stores the value and redraws.
 */
package com.norvarel.qu.open.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring around the gift button; the arc shows the progress (0-100).
 */
public class ProgressViewCircle extends View {

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF bounds = new RectF();
  private int progress;

  public ProgressViewCircle(Context context, AttributeSet attrs) {
    super(context, attrs);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    paint.setColor(0xFFFF5A3C);
  }

  public void setProgress(int progress) {
    // Out-of-range values are clamped: 150 becomes 100 and -5 becomes 0.
    this.progress = Math.max(0, Math.min(100, progress));
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The bounds are inset by half the stroke width so the ring is not clipped at the view's
    // edges.
    float inset = paint.getStrokeWidth() / 2;
    bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
    // The arc starts at the top (-90 degrees) and sweeps clockwise; progress 25 gives 90 degrees.
    canvas.drawArc(bounds, -90, 360f * progress / 100, false, paint);
  }
}
