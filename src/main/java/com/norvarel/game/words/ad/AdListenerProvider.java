package com.norvarel.game.words.ad;

/**
 * A page that wants to hear about ads.
 */
public interface AdListenerProvider {

  AdListener getAdListener();
}
