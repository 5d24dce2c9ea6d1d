/*
 * A plain holder that pairs an action string with its data string.
 */
package com.norvarel.game.words.model;

public class DlgAction {

    public String action;
    public String data;

}
