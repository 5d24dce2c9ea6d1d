/*
 * Wraps the array of game entries under the JSON key game_list and parcels it as a typed array of
 * GameItemModel.
 */
package com.norvarel.game.words.home.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class HomeFeedsModel implements Parcelable {
    @SerializedName("game_list")
    public GameItemModel[] gameList;

    protected HomeFeedsModel(Parcel in) {
        // Each element is rebuilt through GameItemModel's CREATOR, and a null array written by
        // writeTypedArray reads back as null.
        this.gameList = in.createTypedArray(GameItemModel.CREATOR);
    }

    public static final Creator<HomeFeedsModel> CREATOR = new Creator<HomeFeedsModel>() {
        @Override
        public HomeFeedsModel createFromParcel(Parcel in) {
            return new HomeFeedsModel(in);
        }

        @Override
        public HomeFeedsModel[] newArray(int size) {
            return new HomeFeedsModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(gameList, flags);
    }
}
