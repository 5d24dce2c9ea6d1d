/*
 * Bundles three home-screen collections from JSON, two lists of game entries and an array of
 * categories, and writes them into a Parcel as two typed lists followed by a typed array.
 */
package com.norvarel.game.words.home.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HomeModel implements Parcelable, Serializable {
    @SerializedName("record_list")
    public List<GameItemModel> recordList;
    @SerializedName("superlink_game_list")
    public List<GameItemModel> superLinkGameList;
    @SerializedName("category_list")
    public CategoryItemModel[] categoryList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is recordList, superLinkGameList, then categoryList, and the Parcel
        // constructor reads them back in that same order.
        dest.writeTypedList(this.recordList);
        dest.writeTypedList(this.superLinkGameList);
        dest.writeTypedArray(this.categoryList, flags);
    }

    public HomeModel() {
    }

    protected HomeModel(Parcel in) {
        // Each list is rebuilt with GameItemModel's CREATOR, and a null list written above comes
        // back as null rather than empty.
        this.recordList = in.createTypedArrayList(GameItemModel.CREATOR);
        this.superLinkGameList = in.createTypedArrayList(GameItemModel.CREATOR);
        this.categoryList = in.createTypedArray(CategoryItemModel.CREATOR);
    }

    public static final Creator<HomeModel> CREATOR = new Creator<HomeModel>() {
        @Override
        public HomeModel createFromParcel(Parcel source) {
            return new HomeModel(source);
        }

        @Override
        public HomeModel[] newArray(int size) {
            return new HomeModel[size];
        }
    };
}
