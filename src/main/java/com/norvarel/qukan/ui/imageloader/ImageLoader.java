/*
 * Entry point for image loading: each with call returns a new RequestBuilder bound to the given
 * context.
 */
package com.norvarel.qukan.ui.imageloader;

import android.content.Context;

import com.norvarel.qukan.ui.imageloader.core.request.RequestBuilder;

/**
 * Image loading: ImageLoader.with(context).load(urlOrResId)...into(imageView).
 */
public class ImageLoader {

  public static RequestBuilder with(Context context) {
    return new RequestBuilder(context);
  }
}
