package com.norvarel.game.words.main.event;

/**
 * Asks the main screen to show the withdrawal tip over the last tab.
 */
public class ShowWithdrawalTipsEvent {
}
