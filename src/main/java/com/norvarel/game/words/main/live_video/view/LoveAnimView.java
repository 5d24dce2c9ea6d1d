/*
 * Overlay that plays a Lottie like animation at each tap point. Each playLikeAnimation call
 * creates a new LottieAnimationView sized from the given parent view, places it around the touch
 * and adds it as a child. Children are not removed when their animation ends, so tapCount clears
 * them from time to time.
 */
package com.norvarel.game.words.main.live_video.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.norvarel.game.words.R;

/**
 * 点赞的动画，用于播放点赞动效的View
 */
public class LoveAnimView extends FrameLayout {
    private LottieAnimationView animView;
    private Context context;
    private int tapCount = 0;

    public LoveAnimView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public LoveAnimView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoveAnimView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        animView = new LottieAnimationView(getContext());
    }

    /**
     * 使用lottie 动画
     *
     * @param parentView
     * @param event
     */
    public void playLikeAnimation(View parentView, MotionEvent event) {
        tapCount++;
        // Tap 20 clears all children, including any still playing, resets the count and then adds
        // its own view, so at most 19 animations are stacked at once.
        if (tapCount >= 20) {//防止view累加太多
            removeAllViews();
            tapCount = 0;
        }
        animView = new LottieAnimationView(getContext());
        animView.setAnimation(R.raw.like);
        // Example: a 40 x 40 parent gives a 320 x 320 animation view.
        int width = parentView.getWidth() * 8;
        int height = parentView.getHeight() * 8;
        //layout_width和height设置成点赞图案的八倍大小
        LayoutParams layoutParams = new LayoutParams(width, height);
        animView.setLayoutParams(layoutParams);
        float x = event.getX();
        float y = event.getY();
        //点赞的动效以手指为中心展示
        animView.setX(x - width / 2.0f);
        animView.setY(y - (height) * 0.7f);
        addView(animView);
        animView.playAnimation();
    }
}
