/*
 * Gson fills the three fields from the server's JSON keys, and the Parcelable methods carry them
 * between components.
 */
package com.norvarel.game.words.home.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A coin card in the feed: its title and subtitle, and the id the coins are claimed with.
 */
public class FeedCoinModel implements Parcelable {

  @SerializedName("id")
  public String id;
  @SerializedName("title")
  public String title;
  @SerializedName("subTitle")
  public String subTitle;

  /**
   * Reads the fields in the order writeToParcel writes them: id, title, subTitle; changing one
   * order without the other mixes up the fields.
   */
  protected FeedCoinModel(Parcel in) {
    id = in.readString();
    title = in.readString();
    subTitle = in.readString();
  }

  public static final Creator<FeedCoinModel> CREATOR = new Creator<FeedCoinModel>() {
    @Override
    public FeedCoinModel createFromParcel(Parcel in) {
      return new FeedCoinModel(in);
    }

    @Override
    public FeedCoinModel[] newArray(int size) {
      return new FeedCoinModel[size];
    }
  };

  @Override
  public int describeContents() {
    // No file descriptors are in the parcel, so no content flags.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(title);
    dest.writeString(subTitle);
  }
}
