/*
 * An ImageView with no added behaviour, created only from XML because it has just the inflation
 * constructor.
 */
package com.norvarel.qu.open.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The gift button's picture.
 */
public class FrameImageView extends ImageView {

  public FrameImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
