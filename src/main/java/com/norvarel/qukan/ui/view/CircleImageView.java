package com.norvarel.qukan.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norvarel.qukan.ui.imageloader.ImageLoader;
import com.norvarel.qukan.ui.imageloader.core.request.RequestBuilder;

/**
 * An image view that loads a URL through the ImageLoader, round when asked, with a drawable shown
 * until (or instead of) the image.
 */
public class CircleImageView extends ImageView {

    private boolean circle;
    private int errorRes;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView asCircle() {
        circle = true;
        return this;
    }

    public CircleImageView setError(int resId) {
        errorRes = resId;
        return this;
    }

    public CircleImageView setImage(String url) {
        RequestBuilder request = ImageLoader.with(getContext()).load(url);
        if (errorRes != 0) {
            request.placeholder(errorRes);
        }
        if (circle) {
            request.asCircle();
        }
        request.into(this);
        return this;
    }
}
