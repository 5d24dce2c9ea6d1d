package com.norvarel.open.qbase.videoplayer.core;

import android.net.Uri;

/**
 * Consulted by the player before it acts: returning true blocks the action.
 */
public interface MediaIntercept {
    boolean interceptAction(int source);

    boolean interceptPrepare(Uri uri);

    boolean interceptPlay(Uri uri);
}
