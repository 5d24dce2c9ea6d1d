/*
 * Carries a g_token and mid pair that Gson maps by serialized name and that Android passes between
 * components as a Parcelable, writing and reading both strings in one fixed order.
 */
package com.norvarel.qu.open.cocos.request.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GToken implements Parcelable {

    @SerializedName("g_token")
    public String gToken;
    @SerializedName("mid")
    public String mid;

    public GToken(String gToken, String mid) {
        this.gToken = gToken;
        this.mid = mid;
    }

    public String getGToken() {
        return gToken;
    }

    /**
     * Reads gToken and then mid, the order writeToParcel uses. Either may be null, because
     * writeString and readString carry nulls.
     */
    protected GToken(Parcel in) {
        gToken = in.readString();
        mid = in.readString();
    }

    /**
     * Rebuilds instances through the Parcel constructor; newArray yields an array of nulls.
     */
    public static final Creator<GToken> CREATOR = new Creator<GToken>() {
        @Override
        public GToken createFromParcel(Parcel in) {
            return new GToken(in);
        }

        @Override
        public GToken[] newArray(int size) {
            return new GToken[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the read order in the Parcel constructor, or the two values swap.
        dest.writeString(gToken);
        dest.writeString(mid);
    }
}
