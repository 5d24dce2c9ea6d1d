/*
 * Gson maps the JSON keys status_bg_color and status_text_mode onto these two fields.
 */
package com.norvarel.game.words.model;

import com.google.gson.annotations.SerializedName;

public class StatusBridgeParam {

    @SerializedName("status_bg_color")
    public String statusBgColor;
    @SerializedName("status_text_mode")
    public int statusTextMode;
}
