package com.ttshell.sdk.api;

import android.view.View;

/**
 * Stand-in for the ttshell ad SDK's full-screen feed ad: the view to show.
 */
public class TTDrawFeedOb {
    private final View obView;

    TTDrawFeedOb(View obView) {
        this.obView = obView;
    }

    public View getObView() {
        return obView;
    }
}
