/*
 * Shows a looping swipe-up hint in which a hand image rises while a path image fades in, and a tap
 * anywhere hides it. Both animators are built on the first switch to VISIBLE and reused after
 * that. Each setVisibility call either starts both animators or cancels both, so the hint animates
 * only while it is shown.
 */
package com.norvarel.game.words.main.live_video.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norvarel.framework.core.utils.ScreenUtil;
import com.norvarel.game.words.R;

public class VideoGuideView extends FrameLayout {

    private Context context;
    private ImageView handView;
    private ImageView pathView;

    private ObjectAnimator pathAnimator;
    private ObjectAnimator handAnimator;

    public VideoGuideView(@NonNull Context context) {
        super(context);
        setUpView(context);
    }

    public VideoGuideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setUpView(context);
    }

    public VideoGuideView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUpView(context);
    }

    /**
     * All three constructors call this, so the layout, view lookups and tap-to-hide behave the
     * same however the view is created. The context is kept for the pixel conversion done later
     * when the animators are built.
     */
    private void setUpView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_video_guide_view, this, true);
        handView = findViewById(R.id.iv_hand);
        pathView = findViewById(R.id.iv_path);

        // Hiding goes through the overridden setVisibility, so a tap also cancels both animations.
        setOnClickListener(v -> {
            setVisibility(GONE);
        });
    }

    /**
     * Builds each animator only once, and later calls keep the existing instances. Both run for
     * 1500 ms and are started together, so the hand and the path stay in step.
     */
    private void prepareAnimators() {
        if (handAnimator == null) {
            int distance = ScreenUtil.dpToPx(context, 20.0F);
            // Four evenly spaced keyframes give three 500 ms legs: the hand rises 20 dp, rises
            // another 20 dp, then holds at the top before the loop jumps back to 0.
            float[] steps = {0, -distance, -2 * distance, -2 * distance};
            handAnimator = ObjectAnimator.ofFloat(handView, "translationY", steps);
            handAnimator.setRepeatCount(ValueAnimator.INFINITE);
            handAnimator.setDuration(1500);
        }

        if (pathAnimator == null) {
            // Same timing as the hand: alpha goes from 0 to 0.5 in the first 500 ms and to 1 in
            // the second, then stays fully opaque for the last third.
            pathAnimator = ObjectAnimator.ofFloat(pathView, "alpha", 0, 0.5f, 1, 1);
            pathAnimator.setRepeatCount(ValueAnimator.INFINITE);
            pathAnimator.setDuration(1500);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            prepareAnimators();
            if (pathAnimator != null) pathAnimator.start();
            if (handAnimator != null) handAnimator.start();
        } else {
            // Any value other than VISIBLE cancels, and the null checks cover hiding before the
            // animators were ever built.
            if (pathAnimator != null) pathAnimator.cancel();
            if (handAnimator != null) handAnimator.cancel();
        }
    }

}
