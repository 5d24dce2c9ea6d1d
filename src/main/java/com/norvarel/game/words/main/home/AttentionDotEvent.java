package com.norvarel.game.words.main.home;

/**
 * The follow feed has something new: the home tab shows a red dot on "关注".
 */
public class AttentionDotEvent {
}
