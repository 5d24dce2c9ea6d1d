/*
 * Gson fills the fields from the server's snake_case keys. The class has only getters, so callers
 * can read the data but not change it. In a parcel the whole object is a single JSON string:
 * writeToParcel writes it with JSONUtils and CREATOR parses it back, so only what JSONUtils writes
 * and reads survives the trip.
 */
package com.norvarel.qu.open.cocos.request.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.qu.open.cocos.data.GameAppInfo;
import com.norvarel.qu.open.cocos.data.RuntimeCoreInfo;

/**
 * A game's launch info from /x/cocos/game: its package, the core it needs, the jump url and the
 * bridge JS SDK. Parcelled as its JSON.
 */
public class CocosGameInfo implements Parcelable {

  @SerializedName("game_app_info")
  private GameAppInfo gameAppInfo;
  @SerializedName("cocos_core_info")
  private RuntimeCoreInfo cocosCoreInfo;
  @SerializedName("jump_game_info")
  private JumpGameInfo jumpGameInfo;
  @SerializedName("game_sdk_url")
  private String gameSdkUrl;
  @SerializedName("game_sdk_version")
  private String gameSdkVersion;

  /**
   * Null when the answer had no game_app_info, since Gson leaves missing fields unset; the same
   * holds for each getter here.
   */
  public GameAppInfo getGameAppInfo() {
    return gameAppInfo;
  }

  public RuntimeCoreInfo getCocosCoreInfo() {
    return cocosCoreInfo;
  }

  public JumpGameInfo getJumpGameInfo() {
    return jumpGameInfo;
  }

  public String getGameSdkUrl() {
    return gameSdkUrl;
  }

  public String getGameSdkVersion() {
    return gameSdkVersion;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // One string holds everything, so a new field needs no parcel change as long as JSONUtils
    // writes and reads it.
    dest.writeString(JSONUtils.toJSON(this));
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<CocosGameInfo> CREATOR = new Creator<CocosGameInfo>() {
    @Override
    public CocosGameInfo createFromParcel(Parcel in) {
      return JSONUtils.toObj(in.readString(), CocosGameInfo.class);
    }

    @Override
    public CocosGameInfo[] newArray(int size) {
      return new CocosGameInfo[size];
    }
  };
}
