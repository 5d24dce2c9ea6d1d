/*
 * Holds one category entry mapped from JSON keys by Gson and carries it between Android components
 * as a Parcel of three strings.
 */
package com.norvarel.game.words.home.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CategoryItemModel implements Parcelable {

    @SerializedName("category_id")
    public String categoryId;
    @SerializedName("name")
    public String name;
    @SerializedName("red_title")
    public String redTitle;

    /**
     * Reads the strings back in the same order writeToParcel wrote them, so reordering either side
     * would put values into the wrong fields.
     */
    protected CategoryItemModel(Parcel in) {
        categoryId = in.readString();
        name = in.readString();
        redTitle = in.readString();
    }

    public static final Creator<CategoryItemModel> CREATOR = new Creator<CategoryItemModel>() {
        @Override
        public CategoryItemModel createFromParcel(Parcel in) {
            return new CategoryItemModel(in);
        }

        @Override
        public CategoryItemModel[] newArray(int size) {
            return new CategoryItemModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null field is written as a null string and comes back as null.
        dest.writeString(categoryId);
        dest.writeString(name);
        dest.writeString(redTitle);
    }
}
