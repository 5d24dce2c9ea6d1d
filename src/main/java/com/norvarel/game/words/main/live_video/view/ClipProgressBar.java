/*
 * Indeterminate progress strip that keeps sweeping a ClipDrawable's level from empty to full on a
 * 16 ms RxJava tick. initView places the clip drawable in a full-size ImageView over a translucent
 * white background, and the Animatable methods start and stop the tick. Visibility drives the
 * cycle: start schedules only when the view and its window are visible, onVisibilityChanged stops
 * or restarts it, and detaching from the window stops it. The shared state is the disposable
 * subscription and the level counter, and scheduleProgress disposes any earlier subscription
 * before it subscribes again.
 */
package com.norvarel.game.words.main.live_video.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ClipDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norvarel.game.words.R;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Flowable;

import java.util.concurrent.TimeUnit;

public class ClipProgressBar extends FrameLayout implements Animatable {
    private int level = 0;
    private ClipDrawable clipDrawable;
    private Disposable disposable;
    private boolean running;

    public ClipProgressBar(@NonNull Context context) {
        super(context);
        initView();
    }

    public ClipProgressBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ClipProgressBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        ImageView imageView = new ImageView(getContext());
        // The drawable resource must be a clip drawable, otherwise this cast throws
        // ClassCastException during construction.
        clipDrawable = (ClipDrawable) getResources().getDrawable(R.drawable.drawable_munity_clip_progress);
        imageView.setImageDrawable(clipDrawable);
        imageView.setBackgroundColor(Color.parseColor("#33ffffff"));
        addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // If the visibility checks in start fail at this point, nothing is scheduled until
        // onVisibilityChanged calls start again.
        start();
    }

    @Override
    public void start() {
        if(getVisibility() == View.VISIBLE && getWindowVisibility() == View.VISIBLE){
            scheduleProgress();
        }
    }

    public void scheduleProgress(){
        if(disposable != null){
            disposable.dispose();
        }
        resetLevel();
        running = true;
        // Flowable.interval emits on RxJava's computation scheduler, and ticks the main thread
        // cannot keep up with are dropped rather than buffered. The filter skips ticks while this
        // view is not VISIBLE, so the level freezes instead of advancing.
        disposable = Flowable.interval(16, TimeUnit.MILLISECONDS).onBackpressureDrop().filter(new Predicate<Long>() {
            @Override
            public boolean test(Long aLong) throws Exception {
                return getVisibility() == VISIBLE;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                // Each tick adds 10000/40 = 250, so a full sweep takes 40 ticks, about 640 ms at
                // 16 ms each. After 10000 the next tick wraps to 0 and adds 250 at once, so the
                // tick never draws level 0 itself.
                if(level == 10000){
                    level = 0;
                }
                level += (10000/40);
                clipDrawable.setLevel(level);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // changedView may be this view or an ancestor. INVISIBLE and GONE both stop the tick,
        // while VISIBLE goes through start, which still checks this view and its window.
        if(visibility == GONE || visibility == INVISIBLE){
            stop();
        }else{
            start();
        }
    }

    private void resetLevel(){
        level = 0;
    }

    @Override
    public void stop() {
        // Only the counter is reset; the drawable keeps the level it last showed until the next
        // scheduleProgress counts up from 0 again.
        level = 0;
        running = false;
        if(disposable != null){
            disposable.dispose();
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
