package com.norvarel.game.words.main.live_video.ad;

import com.norvarel.game.words.main.live_video.item.AdItem;
import com.ttshell.sdk.api.TTObNative;
import com.ttshell.sdk.api.model.TTObSlot;

/**
 * Loading one feed ad: the entry's ad id is the ad position asked for.
 */
public class AdPreloadTask {

    final AdItem item;

    public AdPreloadTask(AdItem item) {
        this.item = item;
    }

    void run(TTObNative obNative, TTObNative.DrawFeedObListener listener) {
        TTObSlot slot = new TTObSlot.Builder()
                .setCodeId(item.getModel().adId)
                .setImageAcceptedSize(1080, 1920)
                .build();
        obNative.loadDrawFeedOb(slot, listener);
    }
}
