package com.norvarel.game.words.main.live_video.listener;

/**
 * Told when a fragment becomes visible to the user or stops being so.
 */
public interface VisibilityCallback {

  void onVisibilityChanged(boolean visible);
}
