/*
 * A task's coins and description, filled by Gson from the server's keys and carried between
 * components as a Parcelable.
 */
package com.norvarel.game.words.home.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A game's reward task: the coins it pays and what to do for them.
 */
public class RewardTaskModel implements Parcelable {

  @SerializedName("coin")
  public int coin;
  @SerializedName("desc")
  public String desc;

  /**
   * Reads coin then desc, the order writeToParcel writes them; the two methods must change
   * together.
   */
  protected RewardTaskModel(Parcel in) {
    coin = in.readInt();
    desc = in.readString();
  }

  public static final Creator<RewardTaskModel> CREATOR = new Creator<RewardTaskModel>() {
    @Override
    public RewardTaskModel createFromParcel(Parcel in) {
      return new RewardTaskModel(in);
    }

    @Override
    public RewardTaskModel[] newArray(int size) {
      return new RewardTaskModel[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // coin goes in first as an int, desc second as a string.
    dest.writeInt(coin);
    dest.writeString(desc);
  }
}
