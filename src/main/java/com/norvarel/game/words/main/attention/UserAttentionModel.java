/*
 * Carries one number, the author fans count, which Gson reads from "author_fans_count" and which
 * moves through a Parcel as a single int.
 */
package com.norvarel.game.words.main.attention;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserAttentionModel implements Parcelable {

    @SerializedName("author_fans_count")
    public int authorFansCount;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.authorFansCount);
    }

    public UserAttentionModel() {
    }

    /**
     * Reads the one int that writeToParcel wrote, so the two must change together.
     */
    protected UserAttentionModel(Parcel in) {
        this.authorFansCount = in.readInt();
    }

    public static final Parcelable.Creator<UserAttentionModel> CREATOR = new Parcelable.Creator<UserAttentionModel>() {
        @Override
        public UserAttentionModel createFromParcel(Parcel source) {
            return new UserAttentionModel(source);
        }

        @Override
        public UserAttentionModel[] newArray(int size) {
            return new UserAttentionModel[size];
        }
    };
}
