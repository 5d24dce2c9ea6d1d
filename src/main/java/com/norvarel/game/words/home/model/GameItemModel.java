/*
 * Describes one game entry as it arrives in JSON, with Gson mapping each key: identifiers, display
 * assets, video, button settings and nested task and feed-coin objects. The same object is
 * flattened into a Parcel so it can move between screens, and the Parcel constructor must read
 * fields in exactly the order writeToParcel writes them. The public no-arg constructor lets other
 * code build blank entries, such as placeholder slots, and fill them through the setters.
 */
package com.norvarel.game.words.home.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GameItemModel implements Parcelable {

    @SerializedName("id")
    public String id;
    @SerializedName("game_id")
    public String gameId;
    /**
     * This key is camel case, unlike the snake-case keys around it, so the JSON name must stay
     * exactly as written.
     */
    @SerializedName("appId")
    public String appId;
    @SerializedName("ticket")
    public int ticket;
    @SerializedName("sort")
    public int sort;
    @SerializedName("rank_type")
    public int rankType;
    @SerializedName("name")
    public String name;
    @SerializedName("icon")
    public String icon;
    @SerializedName("player")
    public String player;
    @SerializedName("url")
    public String url;
    @SerializedName("duration")
    public long duration;
    @SerializedName("background_pic")
    public String backgroundPic;
    @SerializedName("video_cover")
    public String videoCover;
    @SerializedName("default_pic")
    public String defaultPic;
    @SerializedName("video_addr")
    public String videoAddr;
    @SerializedName("desc")
    public String desc;
    @SerializedName("task")
    public RewardTaskModel task;
    @SerializedName("feed_coin")
    public FeedCoinModel feedCoin;
    @SerializedName("cocos_switch")
    public boolean cocosSwitch;
    @SerializedName("cocos_cpk")
    public String cocosCpk;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    @SerializedName("screen_location")
    public int screenLocation;
    @SerializedName("cocos_cpk_version")
    public String cocosCpkVersion;
    @SerializedName("qruntime")
    public String qruntime;
    @SerializedName("ad_id")
    public String adId;
    @SerializedName("button_type")
    public int buttonType;
    @SerializedName("button_title")
    public String buttonTitle;
    @SerializedName("button_url")
    public String buttonUrl;
    @SerializedName("button_tag")
    public int buttonTag;

    /**
     * Leaves every field at its default: null strings and objects, zero numbers and a false flag.
     */
    public GameItemModel() {
    }

    /**
     * Field order here mirrors writeToParcel one for one; a new field has to go in at the same
     * position in both methods, or every later value shifts.
     */
    protected GameItemModel(Parcel in) {
        id = in.readString();
        gameId = in.readString();
        appId = in.readString();
        ticket = in.readInt();
        sort = in.readInt();
        rankType = in.readInt();
        name = in.readString();
        icon = in.readString();
        player = in.readString();
        url = in.readString();
        duration = in.readLong();
        backgroundPic = in.readString();
        videoCover = in.readString();
        defaultPic = in.readString();
        videoAddr = in.readString();
        desc = in.readString();
        // Nested models are read with their own class loader so Parcel can find their CREATOR, and
        // a null written by writeParcelable comes back as null.
        task = in.readParcelable(RewardTaskModel.class.getClassLoader());
        feedCoin = in.readParcelable(FeedCoinModel.class.getClassLoader());
        // The flag travels as a byte, and any non-zero byte reads as true.
        cocosSwitch = in.readByte() != 0;
        cocosCpk = in.readString();
        cocosCpkVersion = in.readString();
        qruntime = in.readString();
        adId = in.readString();
        buttonType = in.readInt();
        buttonTitle = in.readString();
        buttonUrl = in.readString();
        buttonTag = in.readInt();
    }


    /**
     * Android looks up this static field to rebuild instances and arrays of them; HomeFeedsModel
     * and HomeModel pass it to their typed array and list readers.
     */
    public static final Creator<GameItemModel> CREATOR = new Creator<GameItemModel>() {
        @Override
        public GameItemModel createFromParcel(Parcel in) {
            return new GameItemModel(in);
        }

        @Override
        public GameItemModel[] newArray(int size) {
            return new GameItemModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(gameId);
        dest.writeString(appId);
        dest.writeInt(ticket);
        dest.writeInt(sort);
        dest.writeInt(rankType);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(player);
        dest.writeString(url);
        dest.writeLong(duration);
        dest.writeString(backgroundPic);
        dest.writeString(videoCover);
        dest.writeString(defaultPic);
        dest.writeString(videoAddr);
        dest.writeString(desc);
        // The write flags are passed on so the nested models get the same flags as this object.
        dest.writeParcelable(task, flags);
        dest.writeParcelable(feedCoin, flags);
        // Writes 1 for true and 0 for false, matching the byte read in the Parcel constructor.
        dest.writeByte((byte) (cocosSwitch ? 1 : 0));
        dest.writeString(cocosCpk);
        dest.writeString(cocosCpkVersion);
        dest.writeString(qruntime);
        dest.writeString(adId);
        dest.writeInt(buttonType);
        dest.writeString(buttonTitle);
        dest.writeString(buttonUrl);
        dest.writeInt(buttonTag);
    }

    public int getScreenLocation() {
        return screenLocation;
    }

    public void setTask(RewardTaskModel task) {
        this.task = task;
    }

    public boolean isCocosSwitch() {
        return cocosSwitch;
    }

    public String getQruntime() {
        return qruntime;
    }

    public void setQruntime(String qruntime) {
        this.qruntime = qruntime;
    }

    public void setButtonType(int buttonType) {
        this.buttonType = buttonType;
    }

    public void setButtonTitle(String buttonTitle) {
        this.buttonTitle = buttonTitle;
    }
}
