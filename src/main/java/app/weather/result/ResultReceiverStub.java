/*
 * Receiving side of ResultReceiverCallback, bound to one ParcelableResultReceiver. The constructor
 * attaches this object under DESCRIPTOR, so queryLocalInterface in the same process returns it and
 * calls skip parcels. Remote calls arrive in onTransact, and handleTransaction unpacks code 1 into
 * a result code and an optional Bundle. onResult then passes them to the owner's onReceiveResult.
 */
package app.weather.result;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Objects;

public final class ResultReceiverStub extends Binder implements ResultReceiverCallback {
    public static final int DEFAULT_VALUE;
    public final ParcelableResultReceiver owner;

    static {
        DEFAULT_VALUE = 0;
    }

    public ResultReceiverStub(ParcelableResultReceiver owner) {
        this.owner = owner;
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return handleTransaction(code, data, reply, flags);
    }

    public final boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        String descriptor = DESCRIPTOR;
        // Call codes in this range must begin with the DESCRIPTOR token that ResultReceiverProxy
        // writes; enforceInterface throws on a mismatch.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface(descriptor);
        }
        // Interface descriptor query
        if (code == 1598968902) {
            reply.writeString(descriptor);
            return true;
        }
        switch (code) {
            case 1:
                int _arg0 = data.readInt();
                // Reads the presence flag before the Bundle, matching the proxy's write order.
                Bundle _arg1 = data.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(data) : null;
                onResult(_arg0, _arg1);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    @Override
    public final void onResult(int resultCode, Bundle resultData) {
        ParcelableResultReceiver owner = this.owner;
        Objects.requireNonNull(owner);
        owner.onReceiveResult(resultCode, resultData);
    }
}
