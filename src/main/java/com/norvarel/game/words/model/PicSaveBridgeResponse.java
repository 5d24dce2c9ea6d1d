/*
 * Holds a success flag and a data string as a result.
 */
package com.norvarel.game.words.model;

public class PicSaveBridgeResponse {

    public boolean success;
    public String data;
}
