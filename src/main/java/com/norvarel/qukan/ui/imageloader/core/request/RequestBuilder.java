package com.norvarel.qukan.ui.imageloader.core.request;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.norvarel.qukan.ui.round.RoundCornersTransformation;

/**
 * One image request, over Glide. The builder is changed in place, so calls may be chained or
 * made one by one.
 */
public class RequestBuilder {

  private final Context context;
  private Object source;
  private int placeholder;
  private boolean circle;
  private RoundCornersTransformation.CornerType cornerType;
  private int radius;

  public RequestBuilder(Context context) {
    this.context = context;
  }

  public RequestBuilder load(String url) {
    source = url;
    return this;
  }

  public RequestBuilder load(int resId) {
    source = resId;
    return this;
  }

  public RequestBuilder placeholder(int resId) {
    placeholder = resId;
    return this;
  }

  public RequestBuilder asCircle() {
    circle = true;
    return this;
  }

  public RequestBuilder cornerType(RoundCornersTransformation.CornerType cornerType) {
    this.cornerType = cornerType;
    return this;
  }

  /**
   * Corner radius in pixels, used with cornerType.
   */
  public RequestBuilder radius(int radius) {
    this.radius = radius;
    return this;
  }

  public void into(ImageView view) {
    RequestOptions options = new RequestOptions();
    if (placeholder != 0) {
      options = options.placeholder(placeholder).error(placeholder);
    } else {
      // without a placeholder of its own, what the view shows stays until the image arrives
      options = options.placeholder(view.getDrawable()).error(view.getDrawable());
    }
    if (circle) {
      options = options.transform(new CircleCrop());
    } else if (cornerType != null && radius > 0) {
      options = options.transform(new RoundedCorners(radius));
    }
    Glide.with(context).load(source).apply(options).into(view);
  }
}
