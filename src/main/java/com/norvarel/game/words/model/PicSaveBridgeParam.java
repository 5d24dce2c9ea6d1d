/*
 * Holds a picture URL and a flag for saving to the photo album.
 */
package com.norvarel.game.words.model;

public class PicSaveBridgeParam {

    public String picUrl;
    public boolean saveToPhotoAlbum;
}
