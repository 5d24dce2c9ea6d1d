/*
 * Floating pig widget with a button label, a pop image and a coin amount, which can bob up and
 * down. initViews inflates the layout and starts with the coin icon and pop image hidden and the
 * coin text empty. showFloatCoin and showFloatCoinWithPop reveal them, and stopFloatAnimation
 * hides the pop image again. startFloatAnimation and stopFloatAnimation share floatAnimation,
 * which is non-null from a successful start until the next stop.
 */
package com.norvarel.game.words.home.goldp;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvarel.framework.core.utils.ScreenUtil;
import com.norvarel.game.words.R;

import java.util.Locale;

public class GoldPigFloatView extends ConstraintLayout {
    private ImageView pigImage;
    private TextView btnText;
    private ImageView popImage;
    private TextView floatCoinText;
    private ImageView floatCoinImage;

    private TranslateAnimation floatAnimation;

    public GoldPigFloatView(Context context) {
        super(context);
        initViews(context);
    }

    public GoldPigFloatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoldPigFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_float_pig, this);
        pigImage = findViewById(R.id.img_pig);
        btnText = findViewById(R.id.text_btn);
        popImage = findViewById(R.id.img_pop);
        floatCoinText = findViewById(R.id.text_float_coin);
        floatCoinImage = findViewById(R.id.img_float_coin);
        floatCoinImage.setVisibility(INVISIBLE);
        floatCoinText.setText("");
        btnText.setText("领取");
        popImage.setVisibility(INVISIBLE);
    }

    public void startFloatAnimation() {
        // Does nothing while an animation is held or while the view's Y is 0 or less, so it only
        // takes effect once the view sits below the top; it then moves the view up 20 dp and back,
        // 800 ms each way, without end.
        if (floatAnimation == null && !(getY() <= 0)) {
            floatAnimation = new TranslateAnimation(0, 0, 0, -ScreenUtil.dpToPx(getContext(), 20));
            floatAnimation.setDuration(800);
            floatAnimation.setRepeatMode(Animation.REVERSE);
            floatAnimation.setRepeatCount(Animation.INFINITE);
            floatAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            startAnimation(floatAnimation);
        }
    }

    public void stopFloatAnimation() {
        popImage.setVisibility(INVISIBLE);
        if (floatAnimation != null) {
            try {
                floatAnimation.cancel();
            } catch (Exception e) {

            } finally {
                // Clearing the field even if cancel throws lets the next startFloatAnimation
                // create a new animation.
                floatAnimation = null;
            }
        }
    }

    public void showFloatCoin(float coin) {
        floatCoinImage.setVisibility(VISIBLE);
        // One decimal in the default locale: 3 shows as "3.0", and in a locale with a comma
        // separator as "3,0".
        floatCoinText.setText(String.format(Locale.getDefault(), "%.1f", coin));
    }

    public void showFloatCoinWithPop(float coin) {
        showFloatCoin(coin);
        popImage.setVisibility(VISIBLE);
    }
}
