package com.norvarel.game.words.ad;

/**
 * A page that hears ad events.
 */
public interface AdListenerProvider {

  AdListener getAdListener();
}
