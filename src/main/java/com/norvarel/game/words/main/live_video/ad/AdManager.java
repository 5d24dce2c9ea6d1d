package com.norvarel.game.words.main.live_video.ad;

import com.norvarel.game.words.AppContext;
import com.norvarel.game.words.ad.TTAdManagerHolder;
import com.norvarel.game.words.main.live_video.adapter.VideoItemCache;
import com.norvarel.game.words.main.live_video.item.AdItem;
import com.ttshell.sdk.api.TTDrawFeedOb;
import com.ttshell.sdk.api.TTObNative;
import com.ttshell.sdk.api.config.TTObManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Loads the ads of the feeds (the attached caches) through the ad SDK. A loaded ad goes into its
 * AdItem; an ad that cannot be had (ads off, SDK not set up, SDK error) takes its page out of the
 * feed. Answers for items no longer in an attached cache are dropped.
 */
public class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    private final List<WeakReference<VideoItemCache>> caches = new ArrayList<>();
    private TTObNative obNative;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void attach(VideoItemCache cache) {
        for (Iterator<WeakReference<VideoItemCache>> i = caches.iterator(); i.hasNext(); ) {
            VideoItemCache attached = i.next().get();
            if (attached == null) {
                i.remove();
            } else if (attached == cache) {
                return;
            }
        }
        caches.add(new WeakReference<>(cache));
    }

    public void preload(final AdPreloadTask task) {
        TTObManager manager = TTAdManagerHolder.get();
        if (!AppContext.getInstance().isAdEnabled() || manager == null) {
            task.item.removeFromFeed();
            return;
        }
        if (obNative == null) {
            obNative = manager.createObNative(task.item.getActivity().getApplicationContext());
        }
        task.run(obNative, new TTObNative.DrawFeedObListener() {
            @Override
            public void onError(int code, String message) {
                if (isAttached(task.item)) {
                    task.item.removeFromFeed();
                }
            }

            @Override
            public void onDrawFeedObLoad(List<TTDrawFeedOb> ads) {
                if (!isAttached(task.item)) {
                    return;
                }
                if (ads == null || ads.isEmpty()) {
                    task.item.removeFromFeed();
                } else {
                    task.item.setAd(ads.get(0));
                }
            }
        });
    }

    private boolean isAttached(AdItem item) {
        for (WeakReference<VideoItemCache> ref : caches) {
            VideoItemCache cache = ref.get();
            if (cache != null && cache.indexOf(item) >= 0) {
                return true;
            }
        }
        return false;
    }
}
