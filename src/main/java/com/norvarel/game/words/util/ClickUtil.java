package com.norvarel.game.words.util;

import android.os.SystemClock;

public class ClickUtil {

    private static final long MIN_INTERVAL_MS = 500;
    private static long lastClick;

    /** True for a click that follows the last one within half a second (it should be ignored). */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClick != 0 && now - lastClick < MIN_INTERVAL_MS;
        lastClick = now;
        return fast;
    }
}
