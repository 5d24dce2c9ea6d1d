package com.norvarel.game.words.main.live_video.helper;

import android.support.annotation.NonNull;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Makes a vertical RecyclerView of full-screen cards move one page per fling, and tells the
 * listener when the page in view changes.
 */
public class PageSwitchHelper {

    public interface OnPageChangeListener {
        void onPageChanged(int oldPosition, int newPosition);
    }

    private final VideoScrollConfig config;
    private final PagerSnapHelper snapHelper = new PagerSnapHelper() {
        @Override
        public boolean onFling(int velocityX, int velocityY) {
            float minVelocity = config.minFlingVelocityDp * recyclerView.getResources().getDisplayMetrics().density;
            // A slow drag is left to settle on the nearest page.
            return Math.abs(velocityY) >= minVelocity && super.onFling(velocityX, velocityY);
        }
    };
    private RecyclerView recyclerView;
    private OnPageChangeListener listener;
    private int currentPosition;

    public PageSwitchHelper(VideoScrollConfig config) {
        this.config = config;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void attachTo(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                int old = currentPosition;
                currentPosition = getCurrentPosition();
                if (old != currentPosition && listener != null) {
                    listener.onPageChanged(old, currentPosition);
                }
            }
        });
    }

    /** The page in view (the one the snap settles on); 0 before any layout. */
    public int getCurrentPosition() {
        RecyclerView.LayoutManager layoutManager = recyclerView == null ? null : recyclerView.getLayoutManager();
        View page = layoutManager == null ? null : snapHelper.findSnapView(layoutManager);
        if (page != null) {
            currentPosition = layoutManager.getPosition(page);
        }
        return currentPosition;
    }
}
