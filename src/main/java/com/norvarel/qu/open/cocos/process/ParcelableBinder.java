/*
 * Wraps an IBinder so it can travel inside a Bundle. writeToParcel writes it as a strong binder
 * and CREATOR reads it back, so each side of the call receives a handle to the other's binder
 * object.
 */
package com.norvarel.qu.open.cocos.process;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableBinder implements Parcelable {
    private IBinder mBinder;

    public static final Creator<ParcelableBinder> CREATOR = new Creator<ParcelableBinder>() {
        @Override
        public ParcelableBinder createFromParcel(Parcel in) {
            return new ParcelableBinder(in);
        }

        @Override
        public ParcelableBinder[] newArray(int size) {
            return new ParcelableBinder[size];
        }
    };

    public ParcelableBinder(IBinder mBinder) {
        this.mBinder = mBinder;
    }

    private ParcelableBinder(Parcel parcel) {
        mBinder = parcel.readStrongBinder();
    }

    public IBinder getBinder() {
        return mBinder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only the binder is written. The private constructor's read must stay in step with this.
        parcel.writeStrongBinder(mBinder);
    }
}
