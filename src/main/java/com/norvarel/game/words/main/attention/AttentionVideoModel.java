/*
 * Holds one page of LiveVideoModel items and its page number, read by Gson from "items" and
 * "page", and carries them through a Parcel in the order items, then page.
 */
package com.norvarel.game.words.main.attention;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.norvarel.game.words.main.live_video.model.LiveVideoModel;

import java.util.List;

public class AttentionVideoModel implements Parcelable {
    @SerializedName("items")
    public List<LiveVideoModel> items;

    /**
     * Starts at -1, and keeps that value when the object is built with the no-argument constructor
     * and no page is set.
     */
    @SerializedName("page")
    public int page = -1;

    public List<LiveVideoModel> getItems() {
        return items;
    }

    public int getPage() {
        return page;
    }

    public AttentionVideoModel() {

    }

    /**
     * Reads items before page to match writeToParcel; swapping them would misread the int.
     */
    protected AttentionVideoModel(Parcel in) {
        this.items = in.createTypedArrayList(LiveVideoModel.CREATOR);
        this.page = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.items);
        dest.writeInt(this.page);
    }

    public static final Parcelable.Creator<AttentionVideoModel> CREATOR = new Parcelable.Creator<AttentionVideoModel>() {
        @Override
        public AttentionVideoModel createFromParcel(Parcel source) {
            return new AttentionVideoModel(source);
        }

        @Override
        public AttentionVideoModel[] newArray(int size) {
            return new AttentionVideoModel[size];
        }
    };
}
