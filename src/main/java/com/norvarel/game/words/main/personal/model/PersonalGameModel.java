/*
 * Gson-mapped model for a list of game entries: the top level holds two titles and the list, and
 * each GameItem carries one game's identifiers, texts, media and download address. GameItem also
 * implements the adapter library's MultiItemEntity, so its "type" value picks the view type for
 * each row in a multi-layout list. @Keep stops code shrinking from removing or renaming the
 * classes.
 */
package com.norvarel.game.words.main.personal.model;

import android.support.annotation.Keep;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class PersonalGameModel {

    /**
     * Gson matches the key string exactly as written, not the field name, so this spelling must
     * stay in step with the payload.
     */
    @SerializedName("diverison_title")
    private String diverison_title;
    @SerializedName("game_title")
    private String game_title;
    @SerializedName("list")
    private List<GameItem> list;

    public String getDiverison_title() {
        return diverison_title;
    }

    public void setDiverison_title(String diverison_title) {
        this.diverison_title = diverison_title;
    }

    public String getGame_title() {
        return game_title;
    }

    public void setGame_title(String game_title) {
        this.game_title = game_title;
    }

    public List<GameItem> getList() {
        return list;
    }

    public void setList(List<GameItem> list) {
        this.list = list;
    }

    /**
     * Has getters only; Gson fills the private fields by reflection through the implicit
     * no-argument constructor, so any key missing from the JSON leaves the field null, or 0 for
     * the ints.
     */
    public static class GameItem implements MultiItemEntity {

        @SerializedName("diversion_id")
        private int diversionId;
        @SerializedName("appId")
        private String appId;
        @SerializedName("name")
        private String name;
        @SerializedName("application_id")
        private String applicationId;
        @SerializedName("icon")
        private String icon;
        @SerializedName("sub_title")
        private String subTitle;
        @SerializedName("down_title")
        private String downTitle;
        @SerializedName("download_url")
        private String downloadUrl;
        @SerializedName("coin_tips")
        private String coinTips;
        /**
         * When the "type" key is absent this stays 0, and every such item then gets view type 0.
         */
        @SerializedName("type")
        private int type;
        @SerializedName("video_addr")
        private String videoAddr;
        @SerializedName("video_cover")
        private String videoCover;
        @SerializedName("down_size")
        private String downSize;

        public String getDownSize() {
            return downSize;
        }

        public String getVideoAddr() {
            return videoAddr;
        }

        public String getVideoCover() {
            return videoCover;
        }

        public int getDiversionId() {
            return diversionId;
        }

        public String getAppId() {
            return appId;
        }

        public String getName() {
            return name;
        }

        public String getApplicationId() {
            return applicationId;
        }

        public String getIcon() {
            return icon;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getDownTitle() {
            return downTitle;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getCoinTips() {
            return coinTips;
        }

        /**
         * Returns the raw "type" value, so a multi-item adapter chooses the row layout per item
         * from server data.
         */
        @Override
        public int getItemType() {
            return type;
        }
    }
}
