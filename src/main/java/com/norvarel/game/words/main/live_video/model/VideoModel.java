/*
 * Carries a video's address, size and length between screens as a Parcelable; writeToParcel and
 * the Parcel constructor must handle the four fields in the same order.
 */
package com.norvarel.game.words.main.live_video.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the player needs of a video: its address, size and length.
 */
public class VideoModel implements Parcelable {

  public String url;
  public int width;
  public int height;
  public int duration;

  public VideoModel() {
  }

  /**
   * Reads in the order writeToParcel wrote: url, width, height, duration.
   */
  protected VideoModel(Parcel in) {
    url = in.readString();
    width = in.readInt();
    height = in.readInt();
    duration = in.readInt();
  }

  /**
   * The video's address, null without a video.
   */
  public static String urlOf(VideoModel model) {
    // Null-safe: for example, urlOf(null) returns null instead of throwing.
    return model == null ? null : model.url;
  }

  public String getUrl() {
    return url;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(url);
    dest.writeInt(width);
    dest.writeInt(height);
    dest.writeInt(duration);
  }

  @Override
  public int describeContents() {
    // 0 because no file descriptors are written.
    return 0;
  }

  public static final Creator<VideoModel> CREATOR = new Creator<VideoModel>() {
    @Override
    public VideoModel createFromParcel(Parcel source) {
      return new VideoModel(source);
    }

    @Override
    public VideoModel[] newArray(int size) {
      return new VideoModel[size];
    }
  };
}
