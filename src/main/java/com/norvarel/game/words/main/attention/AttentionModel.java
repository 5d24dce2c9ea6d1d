/*
 * Holds one response of followed authors plus a video page, filled by Gson from the "author" and
 * "video" keys, and can be passed through a Parcel.
 */
package com.norvarel.game.words.main.attention;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 关注
 */

public class AttentionModel implements Parcelable {

    @SerializedName("author")
    public List<AttentionAuthModel> authors;

    @SerializedName("video")
    public AttentionVideoModel video;

    public List<AttentionAuthModel> getAuthors() {
        return authors;
    }

    public AttentionVideoModel getVideo() {
        return video;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes authors and then video; the Parcel constructor must read in the same order or the
        // fields come back wrong.
        dest.writeTypedList(this.authors);
        dest.writeParcelable(this.video, flags);
    }

    public AttentionModel() {
    }

    protected AttentionModel(Parcel in) {
        this.authors = in.createTypedArrayList(AttentionAuthModel.CREATOR);
        // Passing the class loader of AttentionVideoModel lets readParcelable find that type's
        // CREATOR.
        this.video = in.readParcelable(AttentionVideoModel.class.getClassLoader());
    }

    public static final Parcelable.Creator<AttentionModel> CREATOR = new Parcelable.Creator<AttentionModel>() {
        @Override
        public AttentionModel createFromParcel(Parcel source) {
            return new AttentionModel(source);
        }

        @Override
        public AttentionModel[] newArray(int size) {
            return new AttentionModel[size];
        }
    };

}
