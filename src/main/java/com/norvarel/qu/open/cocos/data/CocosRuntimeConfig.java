/*
 * Carries four debug flags and two path strings across an intent as a Parcelable; makeDefault
 * gives all flags false and both strings null. The parcel has no keys, so writing and reading must
 * keep the same field order.
 */
package com.norvarel.qu.open.cocos.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Debug switches and overrides for one game launch, passed as the
 * "__cocos_runtime_config__" extra.
 */
public class CocosRuntimeConfig implements Parcelable {

  public boolean enableDebugger;
  public boolean enableDebugWaitter;
  public boolean enableVconsole;
  public boolean showDebugView;
  public String jsSDKEntry;
  public String cpkPath;

  public static CocosRuntimeConfig makeDefault() {
    return new CocosRuntimeConfig();
  }

  public CocosRuntimeConfig() {
  }

  protected CocosRuntimeConfig(Parcel in) {
    // Each boolean takes one byte, and nonzero means true. This order must match writeToParcel
    // exactly, or the fields shift into each other.
    enableDebugger = in.readByte() != 0;
    enableDebugWaitter = in.readByte() != 0;
    enableVconsole = in.readByte() != 0;
    showDebugView = in.readByte() != 0;
    // readString gives back null when null was written, so unset paths stay null.
    jsSDKEntry = in.readString();
    cpkPath = in.readString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeByte((byte) (enableDebugger ? 1 : 0));
    dest.writeByte((byte) (enableDebugWaitter ? 1 : 0));
    dest.writeByte((byte) (enableVconsole ? 1 : 0));
    dest.writeByte((byte) (showDebugView ? 1 : 0));
    dest.writeString(jsSDKEntry);
    dest.writeString(cpkPath);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * The system rebuilds the object through this field; it must be public, static and named
   * CREATOR.
   */
  public static final Creator<CocosRuntimeConfig> CREATOR = new Creator<CocosRuntimeConfig>() {
    @Override
    public CocosRuntimeConfig createFromParcel(Parcel in) {
      return new CocosRuntimeConfig(in);
    }

    @Override
    public CocosRuntimeConfig[] newArray(int size) {
      return new CocosRuntimeConfig[size];
    }
  };
}
