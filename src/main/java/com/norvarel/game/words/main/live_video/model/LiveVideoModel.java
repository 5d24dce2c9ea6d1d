/*
 * Holds one item of a video feed. Gson fills the public fields from server JSON through
 * @SerializedName, and the private fields carry client-side playback state such as pause, mute,
 * position and expiry. getVideoModel builds a VideoModel from the flat url, size and duration
 * fields on first use for normal videos and caches it. Every field, including the cached
 * VideoModel and adapter item type, goes through Parcelable in one fixed order so the item can be
 * passed between Android components, and getItemType lets a multi-type adapter pick a layout.
 */
package com.norvarel.game.words.main.live_video.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

public class LiveVideoModel implements Parcelable, MultiItemEntity {
    @SerializedName("id")
    public String videoId;
    @SerializedName("author_id")
    public String authorId;
    @SerializedName("url")
    public String videoUrl;
    @SerializedName("vote_up_count")
    public int voteUpCount;
    @SerializedName("has_vote")
    public boolean hasVote;
    @SerializedName("has_focus")
    public boolean hasFocus;
    @SerializedName("avatar")
    public String avatarUrl;
    @SerializedName("nickname")
    public String nickname;
    /**
     * Defaults to 1, which getVideoModel treats as a playable normal video and getVideoTypeName
     * reports as "normal". Gson builds objects through the public no-arg constructor, so this
     * default survives when the JSON lacks the key.
     */
    @SerializedName("video_type")
    public int videoType = 1;
    @SerializedName("ad_id")
    public String adId;
    @SerializedName("video_format")
    public String videoFormat;
    @SerializedName("video_duration")
    public int videoDuration;
    @SerializedName("video_height")
    public int videoHeight;
    @SerializedName("video_width")
    public int videoWidth;
    @SerializedName("app_id")
    public String appId;
    @SerializedName("game_name")
    public String gameName;
    @SerializedName("game_icon")
    public String gameIcon;
    @SerializedName("game_gcu")
    public LiveVideoModel.Gcu gameGcu;
    @SerializedName("card_desc")
    public String cardDesc;
    @SerializedName("desc")
    public String desc;
    /**
     * Defaults to 5 when the JSON has no "game_platform" key.
     */
    @SerializedName("game_platform")
    public int gamePlatform = 5;
    @SerializedName("comment_num")
    public int commentNum;
    @SerializedName("video_cover")
    public String videoCover;
    @SerializedName("screen_location")
    public int screenLocation;
    @SerializedName("is_ready")
    public boolean ready;
    @SerializedName("application_id")
    public String applicationId;
    @SerializedName("download_url")
    public String downloadUrl;

    /**
     * Built lazily by getVideoModel and also carried through the parcel, so a restored item keeps
     * the cached copy.
     */
    private VideoModel videoModel;
    private boolean paused;
    private boolean completed;
    private boolean fullscreen;
    private boolean liked;
    private boolean muted;
    private int position;
    private long timestamp;
    private long expireTime;

    public boolean selected = false;

    public LiveVideoModel() {
    }

    public String getVideoId() {
        return videoId;
    }

    public int getVoteUpCount() {
        return voteUpCount;
    }

    public void setVoteUpCount(int voteUpCount) {
        this.voteUpCount = voteUpCount;
    }

    public void setHasVote(boolean hasVote) {
        this.hasVote = hasVote;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Wraps the single "game_url" value of the "game_gcu" JSON object. Its parcel form is that one
     * string.
     */
    public static class Gcu implements Parcelable {
        @SerializedName("game_url")
        public String gameUrl;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.gameUrl);
        }

        public Gcu() {
        }

        Gcu(Parcel in) {
            this.gameUrl = in.readString();
        }

        public static final Creator<Gcu> CREATOR = new Creator<Gcu>() {
            @Override
            public Gcu createFromParcel(Parcel source) {
                return new Gcu(source);
            }

            @Override
            public Gcu[] newArray(int size) {
                return new Gcu[size];
            }
        };
    }

    public String getVideoCover() {
        return videoCover;
    }

    public boolean isReady() {
        return ready;
    }

    public VideoModel getVideoModel() {
        // Only type 1 produces a model. The first call with a non-empty url copies width, height,
        // url and duration into a new VideoModel and caches it. Later calls return the cache even
        // if the flat fields have since changed, and an empty url or any other type returns null.
        if (videoType == 1) {
            if (videoModel != null) {
                return videoModel;
            } else {
                if (!TextUtils.isEmpty(videoUrl)) {
                    videoModel = new VideoModel();
                    videoModel.width = videoWidth;
                    videoModel.height = videoHeight;
                    videoModel.url = videoUrl;
                    videoModel.duration = videoDuration;
                    return videoModel;
                }
            }
        }
        return null;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public int getVideoType() {
        return videoType;
    }

    public String getAuthorId() {
        return authorId;
    }

    /**
     * Defaults to 0 and is returned unchanged to the adapter by getItemType.
     */
    public int itemType;

    @Override
    public int getItemType() {
        return itemType;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field in one
     * method without the other shifts every later read onto the wrong bytes.
     */
    protected LiveVideoModel(Parcel in) {
        this.videoId = in.readString();
        this.authorId = in.readString();
        this.videoUrl = in.readString();
        this.voteUpCount = in.readInt();
        this.hasVote = in.readByte() != 0;
        this.hasFocus = in.readByte() != 0;
        this.avatarUrl = in.readString();
        this.nickname = in.readString();
        this.videoType = in.readInt();
        this.adId = in.readString();
        this.videoFormat = in.readString();
        this.videoDuration = in.readInt();
        this.videoHeight = in.readInt();
        this.videoWidth = in.readInt();
        this.appId = in.readString();
        this.gameName = in.readString();
        this.gameIcon = in.readString();
        // A null written by writeParcelable reads back as null, so an item without game_gcu
        // restores with gameGcu null.
        this.gameGcu = in.readParcelable(Gcu.class.getClassLoader());
        this.cardDesc = in.readString();
        this.desc = in.readString();
        this.gamePlatform = in.readInt();
        this.commentNum = in.readInt();
        this.videoCover = in.readString();
        this.screenLocation = in.readInt();
        this.ready = in.readByte() != 0;
        this.applicationId = in.readString();
        this.downloadUrl = in.readString();
        this.videoModel = in.readParcelable(VideoModel.class.getClassLoader());
        this.paused = in.readByte() != 0;
        this.completed = in.readByte() != 0;
        this.fullscreen = in.readByte() != 0;
        this.liked = in.readByte() != 0;
        this.muted = in.readByte() != 0;
        this.position = in.readInt();
        this.timestamp = in.readLong();
        this.expireTime = in.readLong();
        this.selected = in.readByte() != 0;
        this.itemType = in.readInt();
    }

    /**
     * Removes every upper- and lower-case spelling of "app" and "ios", plus "发行", from gameName.
     * It writes the result back into the field, so later reads and parceling see the shortened
     * name. For example, "FooApp iOS" becomes "Foo iOS" and then "Foo ". The surrounding spaces
     * are not trimmed. A null or empty name is returned as is.
     */
    public String getSimplifiedGameName() {
        if (!TextUtils.isEmpty(this.gameName)) {
            gameName = gameName.replaceAll("App", "");
            gameName = gameName.replaceAll("APp", "");
            gameName = gameName.replaceAll("APP", "");
            gameName = gameName.replaceAll("aPp", "");
            gameName = gameName.replaceAll("aPP", "");
            gameName = gameName.replaceAll("app", "");
            gameName = gameName.replaceAll("ApP", "");
            gameName = gameName.replaceAll("apP", "");

            gameName = gameName.replaceAll("IOS", "");
            gameName = gameName.replaceAll("IOs", "");
            gameName = gameName.replaceAll("Ios", "");
            gameName = gameName.replaceAll("IoS", "");
            gameName = gameName.replaceAll("iOS", "");
            gameName = gameName.replaceAll("ioS", "");
            gameName = gameName.replaceAll("ios", "");
            gameName = gameName.replaceAll("iOs", "");
            gameName = gameName.replaceAll("发行", "");
        }
        return this.gameName;
    }

    public boolean getHasFocus() {
        return hasFocus;
    }

    public void setHasFocus(boolean hasFocus) {
        this.hasFocus = hasFocus;
    }

    public String getVideoTypeName() {
        // Type 2 maps to "ads", 1 to "normal", and any other value to "unknow".
        return 2 == videoType ? "ads" : 1 == videoType ? "normal" : "unknow";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.videoId);
        dest.writeString(this.authorId);
        dest.writeString(this.videoUrl);
        dest.writeInt(this.voteUpCount);
        dest.writeByte(this.hasVote ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasFocus ? (byte) 1 : (byte) 0);
        dest.writeString(this.avatarUrl);
        dest.writeString(this.nickname);
        dest.writeInt(this.videoType);
        dest.writeString(this.adId);
        dest.writeString(this.videoFormat);
        dest.writeInt(this.videoDuration);
        dest.writeInt(this.videoHeight);
        dest.writeInt(this.videoWidth);
        dest.writeString(this.appId);
        dest.writeString(this.gameName);
        dest.writeString(this.gameIcon);
        dest.writeParcelable(this.gameGcu, flags);
        dest.writeString(this.cardDesc);
        dest.writeString(this.desc);
        dest.writeInt(this.gamePlatform);
        dest.writeInt(this.commentNum);
        dest.writeString(this.videoCover);
        dest.writeInt(this.screenLocation);
        dest.writeByte(this.ready ? (byte) 1 : (byte) 0);
        dest.writeString(this.applicationId);
        dest.writeString(this.downloadUrl);
        dest.writeParcelable(this.videoModel, flags);
        dest.writeByte(this.paused ? (byte) 1 : (byte) 0);
        dest.writeByte(this.completed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.fullscreen ? (byte) 1 : (byte) 0);
        dest.writeByte(this.liked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.muted ? (byte) 1 : (byte) 0);
        dest.writeInt(this.position);
        dest.writeLong(this.timestamp);
        dest.writeLong(this.expireTime);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeInt(this.itemType);
    }

    /**
     * Android uses this static CREATOR to rebuild items from a Parcel. newArray only allocates an
     * empty typed array of the requested size.
     */
    public static final Creator<LiveVideoModel> CREATOR = new Creator<LiveVideoModel>() {
        @Override
        public LiveVideoModel createFromParcel(Parcel source) {
            return new LiveVideoModel(source);
        }

        @Override
        public LiveVideoModel[] newArray(int size) {
            return new LiveVideoModel[size];
        }
    };
}
