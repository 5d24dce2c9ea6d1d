package com.norvarel.game.words.main.home;

/**
 * The download manager was opened from the home tab.
 */
public class OpenDownloaderEvent {
}
