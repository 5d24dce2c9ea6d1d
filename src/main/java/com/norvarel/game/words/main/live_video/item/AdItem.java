package com.norvarel.game.words.main.live_video.item;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.norvarel.game.words.R;
import com.norvarel.game.words.main.live_video.adapter.VideoItemCache;
import com.norvarel.game.words.main.live_video.model.LiveVideoModel;
import com.ttshell.sdk.api.TTDrawFeedOb;

/**
 * An ad page of the feed. It shows a loading word until AdManager hands it its ad, and leaves the
 * feed when no ad comes.
 */
public class AdItem extends VideoItem {

    /** Set once the ad has been asked for, so it is asked for only once. */
    public boolean loaded;

    private final Activity activity;
    private final RecyclerView recyclerView;
    private final VideoItemCache cache;
    private TTDrawFeedOb ad;

    public AdItem(Activity activity, LiveVideoModel model, RecyclerView recyclerView, VideoItemCache cache) {
        super(model);
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.cache = cache;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_video_ad;
    }

    @Override
    public void bindView(View view) {
        ViewGroup container = view.findViewById(R.id.video_ad_container);
        container.removeAllViews();
        View loading = view.findViewById(R.id.video_ad_loading);
        loading.setVisibility(ad == null ? View.VISIBLE : View.GONE);
        if (ad != null) {
            View adView = ad.getObView();
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setAd(TTDrawFeedOb ad) {
        this.ad = ad;
        runOutsideLayout(new Runnable() {
            @Override
            public void run() {
                int index = cache.indexOf(AdItem.this);
                if (index >= 0) {
                    cache.notifyItemChanged(index);
                }
            }
        });
    }

    /** Takes this page out of the feed (the RecyclerView must not be changed mid-layout). */
    public void removeFromFeed() {
        runOutsideLayout(new Runnable() {
            @Override
            public void run() {
                cache.remove(AdItem.this);
            }
        });
    }

    private void runOutsideLayout(Runnable change) {
        if (recyclerView.isComputingLayout()) {
            recyclerView.post(change);
        } else {
            change.run();
        }
    }
}
