/*
 * Carries a result callback across processes as a Parcelable. Writing it sends a binder: a
 * ResultReceiverStub wrapping this object, created on the first write and reused after. Reading it
 * back gives the stub itself when in the same process, otherwise a ResultReceiverProxy. send
 * forwards to whichever one it got, so results reach the writing object's onReceiveResult.
 */
package app.weather.result;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public class ParcelableResultReceiver implements Parcelable {
    @Override
    public final int describeContents() {
        return 0;
    }

    public ResultReceiverCallback receiver;

    /**
     * Does nothing here; the stub calls it with each result that arrives.
     */
    public void onReceiveResult(int resultCode, Bundle resultData) {
    }

    public ParcelableResultReceiver(Parcel in) {
        ResultReceiverCallback resultReceiverProxy;
        IBinder binder = in.readStrongBinder();
        int defaultValue = ResultReceiverStub.DEFAULT_VALUE;
        // A null binder leaves receiver null, so send on this copy does nothing.
        if (binder == null) {
            resultReceiverProxy = null;
        } else {
            IInterface iin = binder.queryLocalInterface(ResultReceiverCallback.DESCRIPTOR);
            if (iin == null || !(iin instanceof ResultReceiverCallback)) {
                resultReceiverProxy = new ResultReceiverProxy(binder);
            } else {
                resultReceiverProxy = (ResultReceiverCallback) iin;
            }
        }
        this.receiver = resultReceiverProxy;
    }

    public final void send(int resultCode, Bundle resultData) {
        ResultReceiverCallback resultReceiverCallback = this.receiver;
        if (resultReceiverCallback != null) {
            try {
                resultReceiverCallback.onResult(resultCode, resultData);
            } catch (RemoteException remoteException) {
            }
        }
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The lock keeps two concurrent writes from creating two different stubs.
        synchronized (this) {
            if (this.receiver == null) {
                this.receiver = new ResultReceiverStub(this);
            }
            out.writeStrongBinder(this.receiver.asBinder());
        }
    }

    public static final Parcelable.Creator<ParcelableResultReceiver> CREATOR = new ResultReceiverCreator();
}
