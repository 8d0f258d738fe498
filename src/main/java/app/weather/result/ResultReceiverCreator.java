/*
 * Rebuilds ParcelableResultReceiver objects when Android unmarshals them from a Parcel, and sizes
 * typed arrays for bulk unparceling.
 */
package app.weather.result;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator of ParcelableResultReceiver.
 */
public final class ResultReceiverCreator implements Parcelable.Creator<ParcelableResultReceiver> {

    @Override
    public final ParcelableResultReceiver createFromParcel(Parcel in) {
        // All reading of fields is left to the receiver's Parcel constructor.
        return new ParcelableResultReceiver(in);
    }

    @Override
    public final ParcelableResultReceiver[] newArray(int size) {
        return new ParcelableResultReceiver[size];
    }
}
