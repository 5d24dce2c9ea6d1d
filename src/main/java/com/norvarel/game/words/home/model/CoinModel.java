/*
 * Pairs a coin count with a cash string, filled from JSON by Gson and passed between components as
 * a Parcel that holds an int and then a string.
 */
package com.norvarel.game.words.home.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CoinModel implements Parcelable {
    @SerializedName("coin")
    public int coin;
    @SerializedName("cash")
    public String cash;


    /**
     * Must read the int before the string, mirroring writeToParcel, or both values would be
     * misread.
     */
    protected CoinModel(Parcel in) {
        coin = in.readInt();
        cash = in.readString();
    }


    public static final Creator<CoinModel> CREATOR = new Creator<CoinModel>() {
        @Override
        public CoinModel createFromParcel(Parcel in) {
            return new CoinModel(in);
        }

        @Override
        public CoinModel[] newArray(int size) {
            return new CoinModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(coin);
        dest.writeString(cash);
    }
}
