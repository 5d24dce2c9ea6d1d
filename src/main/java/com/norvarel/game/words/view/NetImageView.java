/*
 * An ImageView that shows a placeholder, then loads a URL or a named local resource into itself
 * through the image loader, with optional rounded corners. It remembers the last URL, so repeated
 * calls with the same URL leave the view unchanged. loadImage is the default-placeholder shortcut
 * for loadImageWithPlaceholder.
 */
package com.norvarel.game.words.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.utils.ResourceUtil;
import com.norvarel.framework.core.utils.ScreenUtil;
import com.norvarel.game.words.R;
import com.norvarel.qukan.ui.imageloader.ImageLoader;
import com.norvarel.qukan.ui.imageloader.core.request.RequestBuilder;
import com.norvarel.qukan.ui.round.RoundCornersTransformation;

@SuppressLint("AppCompatCustomView")
public class NetImageView extends ImageView {

    /**
     * Starts empty, so a first call with an empty URL matches it and leaves the view unchanged.
     */
    private String url = "";

    public NetImageView(Context context) {
        super(context);
        init();
    }

    public NetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NetImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    public void loadImage(String url, int radius) {
        loadImageWithPlaceholder(url, radius, R.mipmap.img_loading_default);
    }

    public void loadImageWithPlaceholder(String url, int radius, @DrawableRes int placeholder) {
        // Only the URL is compared: a repeated URL with a different radius or placeholder does
        // nothing.
        if (!TextUtils.equals(url, this.url)) {
            this.url = url;
            // The placeholder stays visible when the new URL is null or empty, because no load is
            // started then.
            setImageResource(placeholder);
            if (!TextUtils.isEmpty(url)) {
                RequestBuilder builder = ImageLoader.with(App.get());
                // "res:" prefix refers to a local resource by name
                if (url.startsWith("res:")) {
                    // Drops the four prefix characters, so "res:icon" looks up the resource named
                    // "icon".
                    builder.load(ResourceUtil.getResId(url.substring(4)));
                } else {
                    builder.load(url);
                }
                // The radius is given in dp and converted to pixels; zero or negative radius keeps
                // square corners.
                if (radius > 0) {
                    builder.cornerType(RoundCornersTransformation.CornerType.ALL).radius(ScreenUtil.dpToPx(radius));
                }
                // The builder is configured first and only started here, targeting this view.
                builder.into(this);
            }
        }
    }
}
