/*
 * Adds no behaviour to AppCompatImageView; its three constructors pass straight to the matching
 * superclass ones, so the view can be built in code or inflated from XML.
 */
package com.norvarel.qukan.ui.imageloader.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image view whose picture ImageLoader loads.
 */
public class NetworkImageView extends AppCompatImageView {

  public NetworkImageView(Context context) {
    super(context);
  }

  public NetworkImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public NetworkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
