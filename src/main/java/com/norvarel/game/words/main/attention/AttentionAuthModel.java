/*
 * Holds one recommended author as parsed by Gson from the server's JSON, with has_focus mapped to
 * followed, and carries it across Parcels. The parcel constructor reads the fields in exactly the
 * order writeToParcel writes them.
 */
package com.norvarel.game.words.main.attention;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A recommended author in the follow page's header row.
 */
public class AttentionAuthModel implements Parcelable {
    @SerializedName("id")
    public String id;
    @SerializedName("author_id")
    public String authorId;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("has_focus")
    public boolean followed;

    public String getId() {
        return id;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public AttentionAuthModel() {
    }

    /**
     * The read order must match writeToParcel. A field added to one but not the other, or at a
     * different position, makes every later field read the wrong value.
     */
    protected AttentionAuthModel(Parcel in) {
        id = in.readString();
        authorId = in.readString();
        nickname = in.readString();
        avatar = in.readString();
        // followed travels as a single byte written as 1 or 0, and any non-zero byte reads back as
        // true.
        followed = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(authorId);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeByte((byte) (followed ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    public static final Creator<AttentionAuthModel> CREATOR = new Creator<AttentionAuthModel>() {
        @Override
        public AttentionAuthModel createFromParcel(Parcel source) {
            return new AttentionAuthModel(source);
        }

        @Override
        public AttentionAuthModel[] newArray(int size) {
            return new AttentionAuthModel[size];
        }
    };
}
