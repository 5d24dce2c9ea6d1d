package com.norvarel.game.words.main.live_video.item;

import android.view.View;

import com.norvarel.game.words.main.live_video.model.LiveVideoModel;

/**
 * One page of a video feed: its entry and the layout that shows it. The feed's adapter inflates
 * getLayoutId() and hands the view to bindView; a view leaving the screen or being reused goes
 * through onViewHidden / unbindView.
 */
public abstract class VideoItem {

    protected final LiveVideoModel model;

    protected VideoItem(LiveVideoModel model) {
        this.model = model;
    }

    public LiveVideoModel getModel() {
        return model;
    }

    public abstract int getLayoutId();

    public abstract void bindView(View view);

    public void unbindView(View view) {
    }

    public void onViewShown(View view) {
    }

    public void onViewHidden(View view) {
    }
}
